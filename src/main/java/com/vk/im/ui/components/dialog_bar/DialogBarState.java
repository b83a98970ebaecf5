/*
 * Mutable holder for the dialog bar: loaded dialogs by integer key, load flags, a count, and the
 * last error, which stays null until set. getConversationBar uses the map and the count together
 * to find the bar to show.
 */
package com.vk.im.ui.components.dialog_bar;

import android.support.annotation.UiThread;

import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.dialogs.ConversationBar;
import com.vk.im.engine.models.dialogs.Dialog;

@UiThread
public final class DialogBarState {
    private Throwable error;
    private boolean refreshed;
    private boolean loaded;
    private boolean pending;
    private EntityIntMap<Dialog> dialogs;
    private int count;
    public DialogBarState() {
        // Starting with an empty map lets getConversationBar run before setDialogs without a null
        // map.
        this.dialogs = new EntityIntMap<>();
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setDialogs(EntityIntMap<Dialog> entityIntMap) {
        this.dialogs = entityIntMap;
    }

    public final void setError(Throwable error) {
        this.error = error;
    }

    public final void setLoaded(boolean value) {
        this.loaded = value;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setPending(boolean value) {
        this.pending = value;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final void setRefreshed(boolean value) {
        this.refreshed = value;
    }

    public final boolean isRefreshed() {
        return this.refreshed;
    }

    public final EntityIntMap<Dialog> getDialogs() {
        return this.dialogs;
    }

    public final Throwable getError() {
        return this.error;
    }

    public final ConversationBar getConversationBar() {
        // The count field is used as the key. Example: with count 42, if the map gives null for 42
        // this method returns null; otherwise it returns that dialog's bar.
        Dialog dialog = this.dialogs.get(this.count);
        return dialog != null ? dialog.getConversationBar() : null;
    }
}
