/*
 * Shows a single "Buy" button as the whole content view. Each click tracks the event "buy" with
 * value 1 through AdhocTracker.
 */
package com.fentenor.third;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * One screen with a tracked purchase.
 */
public class MainActivity extends Activity {

    Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(v -> AdhocTracker.track("buy", 1));
        setContentView(buy);
    }
}
