package com.fentenor;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.fentenor.adhocsdk.AdhocTracker;

import java.lang.reflect.Field;

/**
 * Finds the view a path points at, picks the renderer of a property and builds the drawables of
 * loaded images.
 */
public class DrawableUtils {

    /**
     * The ViewPager item of the node walked last; the next step into a ViewPager takes that page.
     */
    public static int lastValue = -1;

    public static ViewRender getRenderer(Property property) {
        // An unknown name maps to -1 and gets the plain ViewRender, as do the codes with no
        // dedicated renderer.
        switch (PropertyCode.fromName(property.getName())) {
            case 1011:
            case 1021:
                return new LinearLayoutRenderer();
            case 1012: case 1013: case 1014: case 1015: case 1016:
            case 1019: case 1022: case 1032: case 1033:
                return new TextViewRender();
            case 1020:
                return new ImageViewRenderer();
            case 1023:
            case 1024:
                return new NumberPickerRender();
            case 1025:
                return new CheckBoxRenderer();
            case 1026: case 1027: case 1028:
                return new ProgressBarRender();
            case 1029: case 1030: case 1031:
                return new RatingBarRender();
            default:
                return new ViewRender();
        }
    }

    /**
     * Node 0 names the activity and node 1 is the root itself; the nodes after it are walked by
     * child index. Null when the activity differs or a step finds no view.
     */
    public static View findTargetView(String activity, View root, ChildNode[] path) {
        // A path of exactly two nodes returns the root itself.
        if (path == null || path.length < 2 || !path[0].getActivity().equals(activity)) {
            return null;
        }
        View view = root;
        for (int i = 2; i < path.length && view != null; i++) {
            view = findChild(view, path[i]);
            // Recorded after this node's view is found, so the next step into a ViewPager uses
            // this node's cur_item; a pager node with cur_item 3 selects the page whose position
            // is 3.
            lastValue = path[i].getValue();
        }
        return view;
    }

    public static View findChild(View parent, ChildNode node) {
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) parent;
        // Matched by exact class name, so subclasses and other pager classes fall through to the
        // index lookup.
        if ("android.support.v4.view.ViewPager".equals(group.getClass().getName())) {
            return findPage(group);
        }
        // An absent index (-1) or one past the child count gives null rather than throwing.
        int index = node.getIndex();
        return index >= 0 && index < group.getChildCount() ? group.getChildAt(index) : null;
    }

    /**
     * A ViewPager keeps its pages in any order; each page's layout params hold its item.
     */
    private static View findPage(ViewGroup pager) {
        try {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // Reads the non-public "position" field of the page's layout params; any failure
                // is logged and gives null.
                Field position = child.getLayoutParams().getClass().getDeclaredField("position");
                position.setAccessible(true);
                if (position.getInt(child.getLayoutParams()) == lastValue) {
                    return child;
                }
            }
        } catch (Exception e) {
            AdhocLog.error(e);
        }
        return null;
    }

    public static boolean isNinePatchImage(String url) {
        return url != null && url.endsWith(".9.png");
    }

    public static Drawable toNinePatchDrawable(Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap without a valid chunk is drawn as a plain bitmap, even when its URL ends in
        // ".9.png".
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(AdhocTracker.sAdhocContext.getResources(), bitmap, chunk,
                    new Rect(), "adhoc-ninepatch");
        }
        return new BitmapDrawable(AdhocTracker.sAdhocContext.getResources(), bitmap);
    }

    /**
     * Hands the change to the applier, or renders it here when there is none.
     */
    public static void applyChange(View view, ChangeSpec spec, ViewChangeApplier applier) {
        if (view == null) {
            return;
        }
        if (applier != null) {
            applier.applyChange(view, spec);
            return;
        }
        // Each property picks its own renderer, and each renderer is given the whole spec.
        for (Property property : spec.getProperties()) {
            getRenderer(property).renderProperties(view, spec);
        }
    }
}
