package com.vk.text.adapter;

import com.vk.text.ListItem;

/**
 * Told of a tap on a row of ItemAdapter.
 */
public interface ItemListener {
    void onItemClick(ListItem item);
}
