/*
 * Builds a vertical LinearLayout that holds one widget of each kind the renderers handle, in a
 * fixed child order, and sets it as the content view. child(index) then finds a widget by that
 * position. The trailing index comments give the order, so tests depend on it and a new widget
 * belongs at the end.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/** A host screen with one widget of each kind the renderers handle, by child index. */
public class RenderTestActivity extends Activity {

	/**
	 * Static and package-visible, so code in the package can check the labels the list shows.
	 */
	static final String[] ROWS = {"Row 0", "Row 1", "Row 2"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Hello");
		root.addView(title);                                   // 0
		root.addView(new Button(this));                        // 1
		root.addView(new ImageView(this));                     // 2
		root.addView(new NumberPicker(this));                  // 3
		// The horizontal style gives a determinate bar whose progress and max can be read back.
		root.addView(new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)); // 4
		root.addView(new RatingBar(this));                     // 5
		root.addView(new CheckBox(this));                      // 6
		root.addView(new EditText(this));                      // 7
		root.addView(new View(this), new LinearLayout.LayoutParams(10, 10)); // 8
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ROWS));
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600)); // 9
		root.addView(new LinearLayout(this));                  // 10
		setContentView(root);
	}

	/**
	 * Returns null when child 0 of the content frame is not a ViewGroup, as before setContentView.
	 * getChildAt also returns null for an index past the last child.
	 */
	View child(int index) {
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0) instanceof ViewGroup
				? ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index) : null;
	}
}
