/*
 * Mutable holder for a message's forwarded messages, attachments, title and paging values (offset,
 * limit, totalCount, cursor). Both lists start as the shared immutable empty list and are swapped
 * for an ArrayList on the first real addition, so building a message with nothing attached
 * allocates no lists.
 */
package com.renrero.next.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.dto.common.Attachment;
import com.renrero.next.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MessageBuilder {

    @NonNull
    public List<Message.Item> forwardMessages;
    @NonNull
    public List<Attachment> attachments;

    public CharSequence title;

    public int offset;
    public int limit;
    public int totalCount;
    @Nullable
    public String cursor;

    /**
     * The identity check against Collections.EMPTY_LIST catches the immutable placeholder from the
     * constructor, which would throw on add; capacity is used only when a new list is allocated
     * and is ignored otherwise.
     */
    private static <T> List<T> appendItem(List<T> list, T t, int capacity) {
        if (list == Collections.EMPTY_LIST || list == null) {
            list = new ArrayList<>(capacity);
        }
        list.add(t);
        return list;
    }

    /**
     * A null or empty collection returns the list unchanged, so a field still holding the
     * placeholder keeps it.
     */
    private static <T> List<T> appendAll(List<T> list, Collection<T> items) {
        if (items != null && !items.isEmpty()) {
            if (list == Collections.EMPTY_LIST || list == null) {
                list = new ArrayList<>();
            }
            list.addAll(items);
        }
        return list;
    }

    /**
     * Collections.emptyList() returns that same EMPTY_LIST instance, which the append helpers rely
     * on to detect the placeholder.
     */
    public MessageBuilder() {
        this.forwardMessages = Collections.emptyList();
        this.attachments = Collections.emptyList();
    }

    public final void addAttachment(Attachment attachment, int capacity) {
        this.attachments = appendItem(this.attachments, attachment, capacity);
    }

    public final void addMessage(Message.Item message, int capacity) {
        this.forwardMessages = appendItem(this.forwardMessages, message, capacity);
    }

    public final void addAttachments(Collection<Attachment> attachments) {
        this.attachments = appendAll(this.attachments, attachments);
    }

    public final void addMessages(Collection<Message.Item> messages) {
        this.forwardMessages = appendAll(this.forwardMessages, messages);
    }


}
