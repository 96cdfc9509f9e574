/*
 * Builds its layout in code: a vertical LinearLayout with a welcome TextView filled from the
 * "welcome_text" flag (default "Hello") and a "Buy" button whose click tracks "buy" with value 1.
 */
package com.fentenor.exampleolder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * One screen: a text from a flag and a tracked purchase button, which the visual experiment
 * restyles.
 */
public class MainActivity extends Activity {

    /**
     * These fields are package-private, and OlderRun reads and clicks them directly.
     */
    TextView welcome;
    Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        welcome = new TextView(this);
        buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(v -> AdhocTracker.track("buy", 1));
        root.addView(welcome);
        root.addView(buy);
        setContentView(root);
        // The flag is read once at creation, so showFlags must run again for a later value to
        // appear.
        showFlags();
    }

    void showFlags() {
        welcome.setText(AdhocTracker.getFlag("welcome_text", "Hello"));
    }
}
