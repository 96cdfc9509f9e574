/*
 * Keeps one draggable floating button on top of the current activity as a shortcut into the debug
 * screen. add() attaches the shared ImageView to that activity's own WindowManager, using
 * parameters built from the last known position. remove() detaches it only while mAdded says it is
 * attached. The touch listener moves the window while a drag is under way, and when the finger
 * lifts it stores the new position in mCurrentX/mCurrentY, so the next add() places the button
 * where the user left it. A plain tap opens the debug activity from whichever activity the button
 * was last added to.
 */
package com.fentenor.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentenor.editor.testernew.AdhocDebugActivity;
import com.fentenor.editor.testernew.AdhocT;
import com.adhocsdk.editor.zxing.client.android.activity.CaptureActivity;

import java.lang.ref.WeakReference;

/**
 * 用于测试位置添加，进入调试测试页面
 */

public class AdhocFloatWindowManager {
    private static final String TAG = "AdhocFloatWindowManager";
    private Context mContext;
    /**
     * Set by createWindowManager to the window manager of the activity last passed to add or
     * remove. The touch listener moves the button through it and does nothing while it is null.
     */
    private WindowManager mWindowManager;
    /**
     * One ImageView shared by all activities; it is created on the first add and reused after
     * that.
     */
    private ImageView mFloatView;
    // 触发滚动的最小距离
    private int mTouchSlop;
    private boolean mAdded;  // 是否添加到activity，实时记录状态

    // 标记当前位置
    int mCurrentX;
    int mCurrentY;

    public AdhocFloatWindowManager(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // x starts at the full screen width in pixels and y at 0, both measured from the top-left
        // corner because of the gravity set in createWindowParams.
        mCurrentX = dm.widthPixels;
        mCurrentY = 0;
    }

    /**
     * 更新activity，添加Window
     * @param activity
     */
    public void add(Activity activity){
        if(activity == null) return;

        String className = activity.getClass().getName();
        // The button is not added over the debug screen or the QR scanner screen, so for those
        // activities add returns without setting mAdded.
        if(className.equals(AdhocDebugActivity.class.getName())){
            return;
        }
        if(className.equals(CaptureActivity.class.getName())){
            return;
        }
        WindowManager windowManager = createWindowManager(activity);
        View view = createView(activity);
        // The window position comes from mCurrentX/mCurrentY, so a button dragged in one activity
        // reappears at the same spot in the next one.
        windowManager.addView(view, createWindowParams());
        mAdded = true;
    }

    /**
     * 移除当前从window，不再显示
     * @param activity
     */
    public void remove(Activity activity){
        if(activity == null) return;
        // Without this check removeViewImmediate would run on a view that is not attached, for
        // example after add returned early for the debug or scanner screen.
        if(!mAdded) return;

        WindowManager windowManager = createWindowManager(activity);
        // Immediate removal detaches the view before this method returns, so the same view can be
        // added to the next activity right after.
        windowManager.removeViewImmediate(mFloatView);
        mAdded = false;
    }

    /**
     * Returns the activity's WindowManager and also stores it in mWindowManager, which the touch
     * listener needs for updateViewLayout.
     */
    private WindowManager createWindowManager(Activity activity){
        mWindowManager = null;
        mWindowManager = activity.getWindowManager();
        return mWindowManager;
    }

    private View createView(Activity activity){

        if(mFloatView == null){
            mFloatView = new ImageView(mContext);
            mFloatView.setTag("adhoc_float");
            mFloatView.setImageResource(R.mipmap.adhoc);
            mFloatView.setOnTouchListener(mOnTouchListener);
        }
        // Only a weak reference to the activity is captured, so the click listener on the
        // long-lived shared view does not keep a finished activity reachable. The listener is
        // replaced on every add, so it points at the latest activity.
        final WeakReference<Activity> weakReference = new WeakReference<>(activity);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdhocT.i("onClick: float window is clicked.");
                toDebugActivity(weakReference);
            }
        });
        return mFloatView;
    }

    private WindowManager.LayoutParams createWindowParams(){
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable keeps key input with the activity; not touch modal sends touches outside
        // the button to the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        layoutParams.x = mCurrentX;
        layoutParams.y = mCurrentY;

        return layoutParams;
    }

    // 移动事件处理
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        int mInitalTouchX;
        int mInitalTouchY;
        // Drag state lives in the listener and carries over between events: it is reset on DOWN,
        // set on MOVE and read on UP.
        boolean mIsDragEvent = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mWindowManager == null || mFloatView == null || event == null) {
                return false;
            }
            int action = event.getAction();
            int curentTouchX = (int) event.getRawX();
            int currentTouchY = (int) event.getRawY();
            int xDiff = 0;
            int yDiff = 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mIsDragEvent = false;
                    mInitalTouchX = curentTouchX;
                    mInitalTouchY = currentTouchY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    xDiff = curentTouchX - mInitalTouchX;
                    yDiff = currentTouchY - mInitalTouchY;
                    // A move counts as a drag only once the Manhattan distance from the down point
                    // exceeds the touch slop. For example, with a slop of 8, a down at (100,200)
                    // and a move to (105,204) gives 5+4=9, so the button moves.
                    if(Math.abs(xDiff) + Math.abs(yDiff) > mTouchSlop){
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
                        // Subtracting the view size from the raw screen coordinates puts the
                        // button's bottom-right corner under the finger.
                        params.x = curentTouchX - v.getWidth();
                        params.y = currentTouchY - v.getHeight();
                        mWindowManager.updateViewLayout(mFloatView, params);
                        mIsDragEvent = true;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Only a real drag updates the saved position; a tap leaves
                    // mCurrentX/mCurrentY unchanged.
                    if(mIsDragEvent){
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
                        mCurrentY = params.y;
                        mCurrentX = params.x;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returning true after a drag consumes the event, so the view's own click handling
            // does not fire on release. A plain tap returns false, which lets onClick run.
            return mIsDragEvent;
        }
    };

    /**
     * 跳转到测试页面
     * @param currentActivity
     */
    private void toDebugActivity(WeakReference<Activity> currentActivity){
        // If the activity is already gone, the tap does nothing.
        Activity activity = currentActivity.get();
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AdhocDebugActivity.class);
        activity.startActivity(intent);
    }
}
