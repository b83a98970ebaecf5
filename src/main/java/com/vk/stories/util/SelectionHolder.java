package com.vk.stories.util;

import kotlin.jvm.functions.Function2;

/**
 * One selected item out of a list (with an optional value beside each item, such as its icon);
 * each selection is handed, with its value, to the callback.
 */
public final class SelectionHolder<T, R> {
    private T[] items;
    private R[] values;
    private final Function2<T, R, ?> onSelected;
    private int selected = -1;

    public SelectionHolder(T[] items, R[] values, Function2 onSelected) {
        this.items = items;
        this.values = values;
        this.onSelected = onSelected;
    }

    public void setItems(T[] items, R[] values) {
        this.items = items;
        this.values = values;
        selected = -1;
    }

    public T getSelected() {
        return selected >= 0 && selected < items.length ? items[selected] : null;
    }

    public void select(T item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item || (items[i] != null && items[i].equals(item))) {
                selectIndex(i);
                return;
            }
        }
    }

    /** Moves to the next item, from the last back to the first. */
    public void selectNext() {
        if (items.length > 0) selectIndex((selected + 1) % items.length);
    }

    private void selectIndex(int index) {
        selected = index;
        onSelected.invoke(items[index], values != null ? values[index] : null);
    }
}
