package com.renrero.next.data;

/**
 * One page of a list paged by a cursor: from is where the next page starts.
 */
public class VKFromList<T> extends VKList<T> {
    public VKFromList(String from) {
        setNextFrom(from);
    }

    public String getFrom() {
        return getNextFrom();
    }
}
