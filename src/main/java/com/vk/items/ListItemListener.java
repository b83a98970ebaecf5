package com.vk.items;

import com.vk.common.list.ListItem;

/**
 * Told which row of a list was picked.
 */
public interface ListItemListener {
    void onItemSelected(ListItem listItem);
}
