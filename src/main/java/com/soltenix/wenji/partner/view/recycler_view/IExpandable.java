package com.soltenix.wenji.partner.view.recycler_view;

import java.util.List;

/**
 * An item that can show or hide its sub items. T is the sub item type.
 */
public interface IExpandable<T> {

    /**
     * @return true if this item is expanded
     */
    boolean isExpanded();

    /**
     * Holds the current expanded or collapsed state of this item.
     *
     * @param expand expand == isExpanded
     */
    void setExpanded(boolean expand);

    /**
     * @return the level of this item
     */
    int getLevel();

    /**
     * @return the sub items of this item
     */
    List<T> getSubItems();
}
