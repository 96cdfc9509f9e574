package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * View facts that the paths and the text properties use.
 */
public class ViewHelper {

    /**
     * The id of the root of the activity's content, View.NO_ID when it has none: the same page can
     * show different layouts.
     */
    static int getActivityId(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the first child of the content frame counts. Its id may itself be View.NO_ID when
        // it was given none.
        if (content == null || content.getChildCount() == 0) {
            return View.NO_ID;
        }
        return content.getChildAt(0).getId();
    }

    /**
     * The view id of that entry name in the app (or of "package:id/name"), 0 when there is none.
     */
    static int getResourceId(String idName) {
        Context context = AdhocTracker.sAdhocContext;
        // getIdentifier returns 0 for an unknown name. A bare name resolves against the app's own
        // package.
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    static String getHint(TextView textView) {
        CharSequence hint = textView.getHint();
        // A missing hint reads as "", never null.
        return hint == null ? "" : hint.toString();
    }

    static void setHint(TextView textView, String hint) {
        textView.setHint(hint);
    }
}
