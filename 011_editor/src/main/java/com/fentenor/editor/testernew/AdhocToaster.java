/*
 * Shows a short-duration toast with the given text in the given context.
 */
package com.fentenor.editor.testernew;

import android.content.Context;
import android.widget.Toast;

public class AdhocToaster {

    public static void  toast(Context mContext, String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
