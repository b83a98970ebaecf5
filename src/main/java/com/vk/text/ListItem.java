package com.vk.text;

/**
 * One row of a text list: its id and the text it shows.
 */
public final class ListItem {
    public final int id;
    public final CharSequence text;

    public ListItem(int id, CharSequence text) {
        this.id = id;
        this.text = text;
    }
}
