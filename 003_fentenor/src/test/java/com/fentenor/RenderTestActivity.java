/*
 * Builds the page every render test uses: a vertical LinearLayout whose children have fixed
 * indexes that the tests read with getChildAt. From index 0 the children are TextView, ImageView,
 * CheckBox, horizontal ProgressBar, RatingBar, NumberPicker, plain View, Buy button, ListView of
 * 20 rows and a second ImageView.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A page with one view of each kind the renderers handle, and a list of 20 rows. */
public class RenderTestActivity extends Activity {

	LinearLayout root;
	/**
	 * The list the adapter shows, so tests can change a row here and then call
	 * notifyDataSetChanged.
	 */
	List<String> rows = new ArrayList<>();
	ArrayAdapter<String> adapter;
	/**
	 * Counted by the button's own listener, so tests can check that a tracking listener still
	 * passes the click on.
	 */
	int clicks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(new TextView(this));
		root.addView(new ImageView(this));
		root.addView(new CheckBox(this));
		root.addView(new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal));
		root.addView(new RatingBar(this));
		root.addView(new NumberPicker(this));
		View plain = new View(this);
		// Green is the value that ReportTest expects as the background's old value, "#ff00ff00".
		plain.setBackgroundColor(0xff00ff00);
		root.addView(plain, new LinearLayout.LayoutParams(100, 20));
		Button button = new Button(this);
		button.setText("Buy");
		// This listener is the one the click trackers must wrap and still call.
		button.setOnClickListener(v -> clicks++);
		root.addView(button);
		for (int i = 0; i < 20; i++) {
			rows.add("row " + i);
		}
		// simple_list_item_1 gives each row a TextView, which ListRowsTest casts the row children
		// to.
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		// The list spans the full width and is 400 px tall.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
		root.addView(new ImageView(this));
		setContentView(root);
	}
}
