/*
 * Checks that a settled scroll applies a visual change that was saved while the screen was open.
 * The test builds a scroll view of 40 text lines and sets the app's own touch listener before
 * attaching an AdhocScrollListener. It writes a text change for the last line straight into
 * preferences, then simulates touch-down, scroll, the scroll-changed callback and touch-up. It
 * then waits for the new text and confirms the app's listener saw the down event. A second part
 * drives an AdhocPagerChangeListener directly to check that it forwards selection to its delegate
 * and leaves nothing pending. The stub server is stopped in finally whatever happens.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdhocScrollListenerTest {

    @Test
    public void aSettledScrollRendersTheSavedExperimentAndPagerCallsReachTheApp() throws Exception {
        ServerStub server = Sdk.start("client-7");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ScrollView scroll = new ScrollView(activity);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView last = null;
            // The last line built is kept as the change's target.
            for (int i = 0; i < 40; i++) {
                last = new TextView(activity);
                last.setText("line " + i);
                last.setHeight(60);
                content.addView(last);
            }
            scroll.addView(content);
            activity.setContentView(scroll);
            // Waits for layout so that scrollTo has measured content to move over.
            Sdk.await(() -> scroll.getHeight() > 0);
            List<Integer> appTouches = new ArrayList<>();
            // add returns true, so the lambda returns false: each action is recorded and the touch
            // is not consumed.
            scroll.setOnTouchListener((v, e) -> appTouches.add(e.getAction()) && false);
            // Created after the app's listener is set; the later check on appTouches shows the app
            // still receives touches.
            new AdhocScrollListener(scroll);

            // Flags brought a visual experiment while the screen was open.
            TextView target = last;
            // The change goes into preferences rather than through the render schedule, so the
            // text can change only if the scroll path reads the saved changes. The tests pass -1
            // as the row for views that are not list rows.
            Preferences.putString("adhoc_abtest_flags_auto", new JSONObject().put("changes", new JSONArray()
                    .put(RenderManagerTest.change(Sdk.path(activity, target, -1),
                            RenderManagerTest.property("text", "", "seen after scrolling")))).toString());
            long now = SystemClock.uptimeMillis();
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            scroll.scrollTo(0, 900);
            // The frame after a scroll tells the view tree's scroll listeners.
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            Sdk.await(() -> "seen after scrolling".contentEquals(target.getText()));
            // Index 0 is the first action recorded, the ACTION_DOWN.
            assertEquals(MotionEvent.ACTION_DOWN, (int) appTouches.get(0));

            List<Integer> pages = new ArrayList<>();
            AdhocPagerChangeListener pagerListener = new AdhocPagerChangeListener();
            pagerListener.setDelegate(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pages.add(position);
                }
            });
            // Called directly, so no real ViewPager is needed.
            pagerListener.onPageSelected(1);
            pagerListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            assertEquals(1, (int) pages.get(0));
            // After SCROLL_STATE_IDLE the manager must hold no pending page change.
            assertFalse(AdhocManager.getInstance().isPageChangePending());
        } finally {
            server.stop();
        }
    }
}
