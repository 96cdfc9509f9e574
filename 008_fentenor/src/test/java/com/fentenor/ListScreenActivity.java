/*
 * Builds two scrolling lists over one shared item list, each 300 by 200 pixels. Only some rows
 * exist at a time, and scrolling reuses row views.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Test screen for the render engines' list rows: a ListView and a RecyclerView of 40 rows
 * ("Item 0" ...), which the stand-in's visual experiment aims at.
 */
public class ListScreenActivity extends Activity {
    public ListView list;
    public RecyclerView recycler;
    /**
     * Counts the ListView's item clicks, so a test can see whether a click on a row still reaches
     * the list after a click listener is bound on that row.
     */
    public int itemClicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            items.add("Item " + i);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        // simple_list_item_1 rows are a single TextView, so an empty path targets the row itself.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> itemClicks++);
        recycler = new RecyclerView(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // RecyclerView has no item click callback and is not an AdapterView, so clicks on its rows
        // are never counted in itemClicks.
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 40 pixels high, so about five fit in the 200-pixel-high list.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(300, 200));
        root.addView(recycler, new LinearLayout.LayoutParams(300, 200));
        setContentView(root);
    }
}
