package com.adhocsdk.editor.zxing.client.android.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the camera QR scanner screen, which needs a camera that cannot be had here.
 * It closes at once with RESULT_CANCELED; a scan result reaches the debug screen through the
 * host's activity-result path instead.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
