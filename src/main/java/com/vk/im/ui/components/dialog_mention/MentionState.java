/*
 * Holds the mention picker's state on the UI thread: the cursor position, the search query and the
 * data about mentioned members. Each value is read and replaced through plain getters and setters
 * with no checks.
 */
package com.vk.im.ui.components.dialog_mention;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.vk.im.engine.models.MentionsData;

@UiThread
public final class MentionState {
    /** Позиция курсора */
    private int cursor;
    /** Запрос для поиска */
    @NonNull
    private String query = "";
    /** Информация об упоминаемых участниках */
    @NonNull
    private MentionsData mentions = new MentionsData();

    public final int getCursor() {
        return cursor;
    }

    public final void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /**
     * The reference is stored as given, so a null argument replaces the empty default.
     */
    public final void setMentions(MentionsData mentions) {
        this.mentions = mentions;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final String getQuery() {
        return query;
    }

    public final MentionsData getMentions() {
        return mentions;
    }
}
