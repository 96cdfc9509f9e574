package com.fentenor;

import android.view.View;

/**
 * Takes over rendering one change on its view, in place of the view's renderer.
 */
public interface ViewRenderCallback {

    void handle(View view, ChangeItem change);
}
