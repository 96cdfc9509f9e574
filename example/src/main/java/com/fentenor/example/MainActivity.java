package com.fentenor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * One screen: a text and a button whose look come from flags and the visual experiment, and a
 * tracked purchase.
 */
public class MainActivity extends Activity {

    TextView welcome;
    Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        welcome = new TextView(this);
        buy = new Button(this);
        // Each tap tracks one "buy" event with value 1.
        buy.setOnClickListener(v -> AdhocTracker.track("buy", 1));
        root.addView(welcome);
        root.addView(buy);
        setContentView(root);
        showFlags();
    }

    void showFlags() {
        welcome.setText(AdhocTracker.getFlag("welcome_text", "Hello"));
        // The label shows the flag value, e.g. "Buy (grey)" when button_color has no value.
        buy.setText("Buy (" + AdhocTracker.getFlag("button_color", "grey") + ")");
    }
}
