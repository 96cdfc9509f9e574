/*
 * Static helpers for capturing the screen and inspecting views: a JSON description of a window's
 * view tree with screen metrics, a half-scale bitmap of a view, JPEG compression under a size
 * budget, and the first and last adapter positions a RecyclerView currently shows.
 */
package com.fentenor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtils {

	public static JSONObject collectWindowInfo(View view, Activity activity) {
		long begin = System.currentTimeMillis();
		JSONObject viewTree = new JSONObject();

		try {
			// A failure while building the tree is logged, and whatever the tree holds by then is
			// still reported.
			ViewJsonExporter.getInstance().buildViewTree(viewTree, 0, view, activity, 1, 1);
		} catch (JSONException e) {
			AdhocLog.error(e);
		}

		AdhocLog.debug((System.currentTimeMillis() - begin) + " getViewTree time");
		JSONObject json = new JSONObject();
		JSONArray childArray = new JSONArray();

		float density = activity.getResources().getDisplayMetrics().density;
		try {
			json.put("dpi", density);
			// Width and height are the decor view's size converted from pixels to dip.
			json.put("screenWidth", RenderUtils.pxToDip(activity.getWindow().getDecorView().getWidth()));
			json.put("screenHeight", RenderUtils.pxToDip(activity.getWindow().getDecorView().getHeight()));

			// The single window tree is wrapped in a one-element array under windows.
			json.put("windows", childArray.put(viewTree));
			json.put("activity", activity.getClass().getName());

		} catch (JSONException e) {
			AdhocLog.debug(e.toString());
		}

		return json;
	}

	public static Bitmap captureView(View view) throws Throwable {
		if (view == null) {
			return null;
		}
		long start = System.currentTimeMillis();
		// Captures at the view's current laid-out size; a view with zero width or height gives a
		// null bitmap.
		Bitmap bitmap = drawViewToBitmap(view, view.getWidth(), view.getHeight());
		if (bitmap == null)
			AdhocLog.debug("ViewUtils", "bitmap null");
		// getByteCount exists only from API 12, so the size log is skipped on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && bitmap != null) {
			AdhocLog.debug("ViewUtils", "view 获取图片消耗时间:" + (System.currentTimeMillis() - start) + " 图片大小:" + (bitmap.getByteCount() >> 10) + "k"
					+ " count " + bitmap.getByteCount());
		}
		return bitmap;
	}

	public static Bitmap drawViewToBitmap(View view, int width, int height) throws Throwable {
		if (height == 0 || width == 0)
			return null;
		// Draws at half scale in RGB_565, two bytes per pixel with no alpha: a 1080 by 1920 view
		// becomes a 540 by 960 bitmap of about 1 MB, and each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / 2), Math.max(1, height / 2), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(.5f, .5f);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Encodes as JPEG at quality 70, then drops quality by 10 each pass until the result is at
	 * most 90 KB or quality 0 is reached. Because length >> 10 counts whole kilobytes, up to
	 * 92159 bytes passes. The bitmap is recycled, so callers must not draw it afterwards.
	 */
	public static ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
		int quality = 70;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		int count = 0;
		// Quality runs 70, 60 and so on down to 0, so there are at most seven extra encodings.
		while (stream.toByteArray().length >> 10 > 90 && quality > 0) { // 循环判断如果压缩后图片是否大于90kb,大于继续压缩
			count++;
			stream.reset();// 重置baos即让下一次的写入覆盖之前的内容
			quality -= 10;// 图片质量每次减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);// 将压缩后的图片保存到baos中
		}
		AdhocLog.debug("ViewUtils", "图片处理之后大小" + (stream.toByteArray().length >> 10));
		bitmap.recycle();
		AdhocLog.debug("ViewUtils", "图片处理" + count + "次" + "");
		bitmap = null;
		return stream;
	}

	public static int getFirstVisiblePosition(RecyclerView view) {
		if (view == null) {
			return -1;
		}
		return findValidPosition(view, 0, view.getChildCount(), true);
	}

	public static int getLastVisiblePosition(RecyclerView view) {
		if (view == null) {
			return -1;
		}
		// Scans children from the last down to index 0; -1 is the exclusive end.
		return findValidPosition(view, view.getChildCount() - 1, -1, true);
	}

	public static boolean isInvalidPosition(int position) {
		return position == RecyclerView.NO_POSITION;
	}

	// Walks the children from startIndex towards endIndex and returns the adapter position of the first non-null child.
	public static int findValidPosition(RecyclerView recyclerView, int startIndex, int endIndex, boolean canEmpty) {
		// Returns NO_POSITION when there is no layout manager, no children, or only null children
		// in the range.
		int pos = RecyclerView.NO_POSITION;
		if (recyclerView == null) {
			return pos;
		}
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager == null) {
			return pos;
		}
		if (recyclerView.getChildCount() == 0) {
			return pos;
		}
		// Steps down when start is past end, so the same loop serves first and last lookups;
		// endIndex itself is never visited.
		int diff = startIndex > endIndex ? -1 : 1;
		for (int index = startIndex; index != endIndex; index += diff) {
			View child = manager.getChildAt(index);
			if (child == null) {
				Log.e("ViewUtils", "getFirstRecyclerPosition: child view is null.");
				continue;
			}
			pos = manager.getPosition(child);
			break;
		}
		return pos;
	}

	public static void setBackground(View v, Drawable drawable) {
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(drawable);
		} else {
			v.setBackgroundDrawable(drawable);
		}
	}
}
