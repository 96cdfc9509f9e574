package com.fentenor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.editor.AdhocFloatWindowManager;

/**
 * One screen: a text and a button whose look come from flags, a tracked purchase, and the tester's
 * floating icon.
 */
public class MainActivity extends Activity {

    TextView welcome;
    Button buy;
    private AdhocFloatWindowManager floatWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        welcome = new TextView(this);
        buy = new Button(this);
        buy.setOnClickListener(v -> AdhocTracker.track("buy", 1));
        root.addView(welcome);
        root.addView(buy);
        setContentView(root);
        floatWindow = new AdhocFloatWindowManager(this);
        showFlags();
    }

    void showFlags() {
        welcome.setText(AdhocTracker.getFlag("welcome_text", "Hello"));
        buy.setText("Buy (" + AdhocTracker.getFlag("button_color", "grey") + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        floatWindow.add(this);
    }

    @Override
    protected void onPause() {
        floatWindow.remove(this);
        super.onPause();
    }
}
