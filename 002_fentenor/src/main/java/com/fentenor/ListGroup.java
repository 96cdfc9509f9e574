package com.fentenor;

import java.util.List;

/**
 * The items merged under one list key.
 */
public class ListGroup {

    /**
     * Null until setItems is called.
     */
    private List<ListItem> items;

    public List<ListItem> getItems() {
        return items;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }
}
