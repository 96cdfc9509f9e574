/*
 * Sits between a ViewPager and an optional listener, forwarding every page callback to that
 * listener when one is set. It also watches scroll state, so it can tell AdhocManager when a
 * pending page change has settled.
 */
package com.fentenor;

import android.support.v4.view.ViewPager;

public class AdhocPagerChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Optional downstream listener. When it is null, each callback only does its own logging and
     * bookkeeping and then returns.
     */
    ViewPager.OnPageChangeListener delegate;

    public void setDelegate(ViewPager.OnPageChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate == null) {
            return;
        }

        delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);

    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("AdhocPagerChangeListener", "onPageSelected -------- position = " + position);
        if (delegate == null) {
            return;
        }

        delegate.onPageSelected(position);
    }

    /**
     * 滑动状态改变会调用的方法
     * 从稍大的数值调到0就说明
     * 切换完成
     *
     * @param state 状态
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.debug("AdhocPagerChangeListener", "onPageScrollStateChanged -------- state" + state);
        // Settling to SCROLL_STATE_IDLE marks the end of a swipe. AdhocManager is notified only
        // while it reports a pending page change, and this runs before the null-delegate check so
        // it happens even with no delegate.
        if (state == ViewPager.SCROLL_STATE_IDLE && AdhocManager.getInstance().isPageChangePending()) {
            AdhocManager.getInstance().onPageChangeFinished();
        }

        if (delegate == null) {
            return;
        }
        delegate.onPageScrollStateChanged(state);
    }
}
