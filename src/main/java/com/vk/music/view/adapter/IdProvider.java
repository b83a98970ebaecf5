package com.vk.music.view.adapter;

/**
 * Gives an item the stable id its row keeps in the list.
 */
public interface IdProvider<Item> {
    long getId(Item item);
}
