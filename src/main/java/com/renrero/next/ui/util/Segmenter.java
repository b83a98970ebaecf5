/*
 * Defines how list adapters read a flat run of rows that may be split into headed sections, ask
 * for more rows, and get an optional footer. Footer holds a state and an optional message, and its
 * toString gives the message when one is set.
 */
package com.renrero.next.ui.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public interface Segmenter {
    int getItemCount();

    <T> T getItem(int position);

    int getSectionCount();

    int getSectionLength(int section);

    int getSectionIndex(int position);

    int getHeaderPosition(int section);

    CharSequence getHeader(int section);

    boolean isHeader(int position);

    void loadMore();

    @Nullable
    Footer getFooter();

    final class Footer {
        /**
         * Package-private, so segmenters in this package write it directly, and others read it
         * through getState.
         */
        @NonNull
        State state;

        @Nullable
        String message;

        public enum State {
            Loading,
            Error,
            Message
        }

        @NonNull
        public final State getState() {
            return state;
        }

        @Override
        public final String toString() {
            if (TextUtils.isEmpty(message)) {
                // Without a message, falls back to Object's default string.
                return super.toString();
            } else {
                return message;
            }
        }
    }
}
