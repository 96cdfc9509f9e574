/*
 * Callback that applies one ChangeSpec's properties to a given view.
 */
package com.fentenor;

import android.view.View;

public interface ViewChangeApplier {

    void applyChange(View view, ChangeSpec change);
}
