package com.fentenor;

import java.util.List;

/**
 * The rule sets and events aimed at the rows of one list.
 */
public class MergeEntry {

    /**
     * Either list may be null; the readers shown check before iterating.
     */
    private List<RenderRuleSet> rowList;
    private List<RenderEvent> itemList;

    public List<RenderRuleSet> getRowList() {
        return rowList;
    }

    public void setRowList(List<RenderRuleSet> rowList) {
        this.rowList = rowList;
    }

    public List<RenderEvent> getItemList() {
        return itemList;
    }

    public void setItemList(List<RenderEvent> itemList) {
        this.itemList = itemList;
    }
}
