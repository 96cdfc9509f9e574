package com.fentenor;

import android.support.v7.widget.RecyclerView;

/**
 * Binds the rows of a RecyclerView again.
 */
public class RecyclerAdapterHelper {

  private final RecyclerView.Adapter<?> adapter;

  RecyclerAdapterHelper(RecyclerView.Adapter<?> adapter) {
    this.adapter = adapter;
  }

  public void refresh() {
    // Marks all data as changed, so every row shown is bound again.
    adapter.notifyDataSetChanged();
  }
}
