/*
 * Abstract click-listener base whose default onClick only writes a debug log line.
 */
package com.fentenor;

import android.view.View;

public abstract class AdhocViewClickedListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        Logger.debug("AdhocViewClickedListener", "onClick -------- this is adhoc view clicked listener.");
    }
}
