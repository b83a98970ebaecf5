/*
 * Keeps the pinned-message block's state on the UI thread: load and refresh flags, a map of
 * dialogs keyed by id, member info, the last error, and the hidden and expanded flags. The
 * dialogId field selects which entry of the dialogs map is current, and getCurrentDialog,
 * getPinnedMsg and isPinned all look that entry up again on each call. Nothing here keeps the
 * fields consistent with each other; callers set each flag themselves.
 */
package com.vk.im.ui.components.dialog_pinned_msg;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.PinnedMsg;

/**
 * Состояние контроллера закрепленного сообщения диалога
 */
@UiThread
public final class PinnedMsgState {
    private boolean loaded;
    /** Ид диалога */
    private int dialogId;
    /** Идет процесс полного обновления */
    private boolean refreshing;
    /** Есть еще сообщения (старее) в истории для загрузки */
    private boolean hasMore;
    /** Диалоги с закрепленными сообщениями */
    @NonNull
    private EntityIntMap<Dialog> dialogs;
    /** Информация о пользователях диалога */
    @NonNull
    private MembersInfo membersInfo;
    /** Ошибка при полной загрузке/обновлении закрепленного сообщения */
    @Nullable
    private Throwable error;
    /** Блок интерфейса скрыт */
    private boolean hidden;
    /**
     * Separate from hidden: the two are independent booleans, and neither setter touches the
     * other.
     */
    private boolean expanded;

    /**
     * Starts with dialog id 0 and freshly constructed map and member info, so the non-null getters
     * have a value before any data is set.
     */
    public PinnedMsgState() {
        loaded = false;
        dialogId = 0;
        refreshing = false;
        hasMore = false;
        dialogs = new EntityIntMap<>();
        membersInfo = new MembersInfo();
        error = null;
        hidden = false;
        expanded = false;
    }

    public final void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public final void markLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final int getDialogId() {
        return dialogId;
    }

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final boolean isHasMore() {
        return hasMore;
    }

    @NonNull
    public final EntityIntMap<Dialog> getDialogs() {
        return dialogs;
    }

    /**
     * Replaces the map wholesale; the current dialog is looked up in it on every call, so no other
     * field needs updating.
     */
    public final void setDialogs(@NonNull EntityIntMap<Dialog> dialogs) {
        this.dialogs = dialogs;
    }

    @NonNull
    public final MembersInfo getMembersInfo() {
        return membersInfo;
    }

    public final void setMembersInfo(@NonNull MembersInfo membersInfo) {
        this.membersInfo = membersInfo;
    }

    @Nullable
    public final Throwable getError() {
        return error;
    }

    public final void setError(@Nullable Throwable error) {
        this.error = error;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Nullable
    public final Dialog getCurrentDialog() {
        return dialogs.get(dialogId);
    }

    @Nullable
    public final PinnedMsg getPinnedMsg() {
        // Not cached, so the result follows any later setDialogId or setDialogs; when the map has
        // no dialog for the id, the result is null.
        Dialog d = dialogs.get(dialogId);
        return d != null ? d.getPinnedMsg() : null;
    }

    public final boolean isPinned() {
        // False when the current id has no dialog in the map, otherwise the dialog's own
        // hasPinnedMsg answer.
        Dialog d = dialogs.get(dialogId);
        return d != null && d.hasPinnedMsg();
    }
}
