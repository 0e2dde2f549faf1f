package com.soltenix.wenji.partner.view.recycler_view;

/**
 * <p> multi layout entity
 */
public interface MultiItemEntity {
    /**
     * The view type an adapter uses to pick this item's layout.
     */
    int getItemType();
}
