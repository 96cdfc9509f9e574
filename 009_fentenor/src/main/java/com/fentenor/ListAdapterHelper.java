package com.fentenor;

import android.widget.AbsListView;

/**
 * Rebuilds the rows of a list, so reverted rows are bound again by the adapter.
 */
public class ListAdapterHelper {

  private final AbsListView listView;

  ListAdapterHelper(AbsListView listView) {
    this.listView = listView;
  }

  public void refresh() {
    // Makes the list rebuild and redraw every row.
    listView.invalidateViews();
  }
}
