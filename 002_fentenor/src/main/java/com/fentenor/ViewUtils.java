/*
 * Static helpers for view inspection. Serializes an activity's view tree with screen metrics,
 * captures the decor view at half scale, then compresses it to JPEG of about 90 KB or less. It
 * also builds property JSON objects and finds adapter positions of a RecyclerView's visible
 * children.
 */
package com.fentenor;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * views相关工具类
 *
 */
public class ViewUtils {

    /**
     * 获取目标界面View树状结构
     */
    public static JSONObject getViewTreeJson(View targetView, Activity activity) {
        long beginTime = System.currentTimeMillis();
        JSONObject viewJson = new JSONObject();

        try {
            // A JSONException is logged and whatever was built so far is still sent as the single
            // window.
            ViewTreeBuilder.getInstance().buildViewTree(viewJson, 0, targetView, activity, 1, 1);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        long dx = System.currentTimeMillis() - beginTime;
        Logger.logInfo(dx + " getViewTree time");

        JSONObject jsonObject = new JSONObject();
        JSONArray windows = new JSONArray();

        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Density is the scale factor, so 3.0 means 1 dp is 3 px. Screen size is converted to dp
        // with ValueUtils.toDp. activity must be non-null, since getResources is called on it.
        float dpi = displayMetrics.density;

        try {
            jsonObject.put("dpi", dpi);
            jsonObject.put("screenWidth", ValueUtils.toDp(displayMetrics.widthPixels));
            jsonObject.put("screenHeight", ValueUtils.toDp(displayMetrics.heightPixels));
            jsonObject.put("windows", windows.put(viewJson));
            jsonObject.put("activity", activity.getClass().getName());
        } catch (JSONException e) {
            Logger.logInfo(e.toString());
        }
        return jsonObject;
    }

    /**
     * 截取当前屏幕截图
     *
     * @param activity .
     * @return 截图
     */
    public static Bitmap captureScreen(Activity activity) throws Throwable {
        if (activity == null) {
            return null;
        }

        long beginTime = System.currentTimeMillis();
        View rootView = activity.getWindow().getDecorView();
        Bitmap b = drawViewToBitmap(rootView, rootView.getWidth(), rootView.getHeight());

        if (b == null) {
            Logger.debug("ViewUtils", "bitmap null");
        }

        // Bitmap.getByteCount exists only from API 12, so the size is logged only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && b != null) {
            int byteLen = b.getByteCount();
            Logger.debug("ViewUtils", "view 获取图片消耗时间:" + (System.currentTimeMillis() - beginTime) + " 图片大小:" + (byteLen >> 10) + "k count " + byteLen);
        }

        return b;
    }

    public static Bitmap drawViewToBitmap(View view, int width, int height) throws Throwable {
        // A view not yet laid out has zero size, and captureScreen then returns null.
        if (height == 0 || width == 0) {
            return null;
        }

        // Halves each side and scales the canvas to match, so the full view fits at a quarter of
        // the pixels. RGB_565 uses 2 bytes per pixel: a 1080x1920 view becomes 540x960, which is
        // 1,036,800 bytes.
        Bitmap b = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        c.scale(0.5f, 0.5f);
        view.draw(c);
        return b;
    }

    /**
     * 压缩流
     *
     * @param bitmap 需要压缩的图片
     * @return 压缩后的流
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 70;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        int handleTime = 0;

        //图片不得超过90k，质量最低降到0
        while (os.toByteArray().length >> 10 > 90 && quality > 0) {
            handleTime++;
            os.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }

        Logger.debug("ViewUtils", "图片处理之后大小" + (os.toByteArray().length >> 10));
        // Recycles the input, so the caller must not use that bitmap after this call.
        bitmap.recycle();
        Logger.debug("ViewUtils", "图片处理" + handleTime + "次" + "");
        return os;
    }


    public static JSONObject buildPropertyJson(Property prop, String value) {
        if (prop == null) {
            return null;
        }

        JSONObject property = new JSONObject();
        try {
            property.put("property", prop.getProperty());
            property.put("value", value);
            String type = prop.getType();
            // A missing or empty type leaves the key out. ViewRevert then reads it as an empty
            // string when matching changes.
            if (!TextUtils.isEmpty(type)) {
                property.put("type", type);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return property;
    }

    public static int getFirstPosition(RecyclerView recyclerView) {
        if (recyclerView == null)
            return RecyclerView.NO_POSITION;

        // Scans children from index 0 upward; the end index is exclusive.
        return findPosition(recyclerView, 0, recyclerView.getChildCount(), true);
    }

    public static int getLastPosition(RecyclerView recyclerView) {
        if (recyclerView == null)
            return RecyclerView.NO_POSITION;

        // Scans from the last child down to index 0, with -1 as the exclusive end.
        return findPosition(recyclerView, recyclerView.getChildCount() - 1, -1, true);
    }

    public static boolean isNoPosition(int position) {
        return position == RecyclerView.NO_POSITION;
    }

    public static int findPosition(RecyclerView recyclerView, int start, int end, boolean fromChild) {
        if (recyclerView == null)
            return RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager == null)
            return RecyclerView.NO_POSITION;

        if (recyclerView.getChildCount() == 0)
            return RecyclerView.NO_POSITION;

        int direction;
        // Start greater than end scans downward. Equal values mean an empty range, which returns
        // NO_POSITION.
        if (start > end) {
            direction = -1;
        } else {
            direction = 1;
        }
        // Returns the adapter position of the first non-null child found in scan order, skipping
        // null slots.
        for (int i = start; i != end; i += direction) {
            View child = layoutManager.getChildAt(i);
            if (child != null) {
                return layoutManager.getPosition(child);
            }
            Log.e("ViewUtils", "getFirstRecyclerPosition: child view is null.");
        }

        return RecyclerView.NO_POSITION;
    }

}
