/*
 * Chooses a renderer for each property and walks a recorded location path down a view tree to find
 * the view the properties apply to. resolveChildView checks the activity name, then calls
 * getChildView once per path entry. Each step takes a child by index or, after an entry that names
 * a pager page, takes the page view found through reflection. The static pagerItem carries that
 * page from one step to the next. renderAll then runs, against the resolved root, a renderer built
 * by createRenderer for each property of the render data.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.fentenor.adhocsdk.AdhocTracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewRenderUtils {

	/**
	 * -1 means the previous path step named no pager page; any other value makes the next
	 * getChildView look up that page instead of a child index.
	 */
	public static int pagerItem = -1;

	public static ViewRenderer createRenderer(ViewProperty property) {
		// Codes absent from the switch keep this base renderer, which handles only the common view
		// properties.
		ViewRenderer renderer = new ViewRenderer();  
		switch(PropertyCodes.codeOf(property.getName())) {
		case 1012:
		case 1013:
		case 1014:
		case 1015:
		case 1016:
		case 1019:
		case 1022:
		case 1032:
		case 1033:
			renderer = new TextViewRenderer();
			break;
			
		case 1000:
			
		case 1002:
			
		case 1007:
	
		case 1008:
		
		case 1009:
		
		case 1010:
		
		case 1001:
			
		case 1017:
			
		case 1018:
			
		case 1034:
			
		case 1035:
		case 1036:
			renderer = new ViewRenderer();
			break;
			
		case 1011:
		case 1021:
			renderer = new LinearLayoutRenderer();
			break;
			
		case 1020:
			renderer = new ImageViewRenderer();
			break;
			
		case 1023:
		case 1024:
			renderer = new NumberPickerRenderer();
			break;
			
		case 1025:
			renderer = new CompoundButtonRenderer();
			break;
			
		case 1026:
		case 1027:
		case 1028:
			renderer = new ProgressBarRenderer();
			break;
			
		case 1029:
		case 1030:
		case 1031:
			renderer = new RatingBarRenderer();
			break;
			
		default:
			break;
		}
		return renderer;
	}
	
	public static View findPagerChildView(View parent, int index) throws IllegalAccessException {
		
		List<String> superClassList = new ArrayList<String>();
		
		// Checks every class name in the parent's hierarchy, so a subclass of the support
		// ViewPager also matches.
		ReflectUtils.collectClassNames(parent.getClass(), superClassList);
		for(int i = 0; i < superClassList.size(); i++) {
			if(superClassList.get(i).equals("android.support.v4.view.ViewPager")) {
				int current = ReflectUtils.getCurrentItem(parent);
				AdhocLog.debug("ViewRenderUtils", "getViewPagerChildView -------- index = " + current + "///current_item = " + index);
				// Only the page currently shown is returned. A request for another index, or a
				// parent that is not a ViewPager, yields null.
				if(current == index) {
					Object fragment = ReflectUtils.getPagerItem(parent, index);
					AdhocLog.info("ViewRenderUtils", "find pager view");
					return toView(fragment);
				}
			}
		}
		return null;
	}
	
	private static View toView(Object fragment) {
		
		if(fragment == null) {
			return null;
		}
		
		View view = null;
		
		try{
			// A page object that is itself a View is used directly; a failed cast lands in the
			// empty catch below.
			view = (View) fragment;
			AdhocLog.debug("ViewRenderUtils", "getViewPagerChildView -------- 111");
		}catch(Throwable t) {
			// not a View; fall back to the fragment's getView()
		}
		
		if(view != null) {
			return view;
		}
				
		// Otherwise the object is treated as a fragment and its getView is called reflectively.
		// Any failure other than the two caught here propagates to the caller; getChildView logs
		// it and returns null.
		Method method_getView = ReflectUtils.findMethod(fragment.getClass(), "getView", "Fragment");
		try {
			view = (View) method_getView.invoke(fragment);
		} catch (IllegalAccessException e) {
			AdhocLog.logThrowable(e);
		} catch (InvocationTargetException e) {
			AdhocLog.logThrowable(e);
		}
		
		AdhocLog.debug("ViewRenderUtils", "getViewPagerChildView -------- view is null = " + (view == null));
		return view;
	}
	
	public static View resolveChildView(String topActivity, View topContent, ViewLocation[] locationInfo) {
		if(locationInfo == null) {
			return null;
		}

		// Entry 0 names the activity the path belongs to, so a path recorded in another activity
		// resolves to nothing.
		if(!topActivity.equals(locationInfo[0].getActivityName())) {
			return null;
		}
		
		// At least three entries are needed because the walk starts at index 2. For a path of
		// length 5, entries 2, 3 and 4 are applied downward from topContent.
		if(locationInfo.length <= 2) {
			return null;
		}
				
		// Path entries start at index 2. pagerItem is a static set by each step and read by the
		// next getChildView, so calls are not thread-safe; each resolution starts without a page.
		pagerItem = -1;
		for(int i = 2; i < locationInfo.length; i++) {
			ViewLocation location = locationInfo[i];
			topContent = getChildView(topContent, location);
			pagerItem = location.getPagerItem();
		}
		return topContent;
	}
	
	public static View getChildView(final View view, ViewLocation location) {
		if(view == null) {
			return null;
		}
		try{
			// A view that is not a ViewGroup has no children, so the path ends with null, and
			// every later step passes that null through.
			if(!(view instanceof ViewGroup)) {
				return null;
			}
			
			// A pending page takes precedence over this entry's child index.
			if(pagerItem != -1) {
				return findPagerChildView(view, pagerItem);
			}

			if(location == null) {
				return null;
			}
			
			int childIdx = location.getChildIndex();
			
			ViewGroup vg = (ViewGroup) view;
			// getChildAt returns null for an out-of-range index, which ends the walk the same way.
			return vg.getChildAt(childIdx);
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
			return null;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void renderAll(View rootView, RenderData data) {
		
		if(rootView == null || data == null) {
			return;
		}

		try{
			ViewProperty properties[] = data.getProperties();
			// Each renderer's renderView walks every property in data, not just the one it was
			// built for. With three properties the view is rendered three times, each pass
			// applying all three, and the renderer type decides which extra codes take effect.
			for(ViewProperty property : properties) {
				ViewRenderer renderer = createRenderer(property);
				renderer.renderView(rootView, data);
			}
		}catch(Throwable t) {
			// Catches failures outside renderView, such as a null property array; the first one
			// stops the remaining renderers.
			AdhocLog.error("render error!");
		}
	}
	
	public static boolean isNinePatch(String url) {
		// The suffix test is case-sensitive: "bg.9.png" is a nine-patch, while "bg.png" and
		// "bg.9.PNG" are not.
		return url.endsWith(".9.png");
	}
	
	@SuppressWarnings("deprecation")
	static Drawable toNinePatchDrawable(Bitmap bitmap) {
		return NinePatchHelper.createDrawable(AdhocTracker.sAdhocContext, bitmap, "adhoc-ninepatch");
	}
}
