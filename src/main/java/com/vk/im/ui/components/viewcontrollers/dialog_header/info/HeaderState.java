/*
 * Mutable UI-thread state for a dialog header. It keeps flags for enabled, loading, refreshing,
 * visibility and whether more data exists, plus the current dialog, its member info, sync state,
 * typing members and available actions. Every field starts with a non-null default, so getters can
 * be used before any setter runs. clearDialog resets the dialog and member info together, and
 * getComposingType derives the kind of composing to show from the typing list.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info;

import android.support.annotation.UiThread;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.SyncState;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.ui.components.common.DialogAction;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Состояние DialogHeaderInfo
 *
 */
@UiThread
public final class HeaderState {
    private boolean enabled = true;
    private boolean loading;
    private boolean refreshing;
    private boolean hasMore;
    /**
     * Dialog and membersInfo default to empty instances rather than null; clearDialog restores the
     * same pair of defaults.
     */
    private Dialog dialog = new Dialog();
    private MembersSimpleInfo membersInfo = new MembersSimpleInfo();
    private SyncState refreshInfo = SyncState.DISCONNECTED;
    /**
     * Both lists start as Kotlin's shared EmptyList singleton, cast to a raw List so it fits the
     * generic field type.
     */
    private List<MemberComposing> typingList = (List) EmptyList.INSTANCE;
    private List<? extends DialogAction> actions = (List) EmptyList.INSTANCE;
    private boolean visible = true;

    public final void setActions(List<? extends DialogAction> actions) {
        this.actions = actions;
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public final void clearDialog() {
        dialog = new Dialog();
        membersInfo = new MembersSimpleInfo();
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final boolean isLoading() {
        return loading;
    }

    public final void setMembersInfo(MembersSimpleInfo membersInfo) {
        this.membersInfo = membersInfo;
    }

    public final MembersSimpleInfo getMembersInfo() {
        return membersInfo;
    }

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshInfo(SyncState refreshInfo) {
        this.refreshInfo = refreshInfo;
    }

    public final SyncState getRefreshInfo() {
        return refreshInfo;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setTypingList(List<MemberComposing> typingList) {
        this.typingList = typingList;
    }

    public final List<MemberComposing> getTypingList() {
        return typingList;
    }

    /**
     * Only a single typing member decides the type; with zero members, or with two or more, TEXT
     * is returned. For example, a list of one member returns that member's own getComposingType(),
     * while a list of three returns TEXT whatever the members report.
     */
    public final ComposingType getComposingType() {
        if (typingList.isEmpty() || typingList.size() != 1) {
            return ComposingType.TEXT;
        }
        return kotlin.collections.CollectionsKt.first(typingList).getComposingType();
    }

    /**
     * This is an unchecked cast from the wildcard list, and it holds because every element is a
     * DialogAction. The stored list itself is returned, not a copy.
     */
    public final List<DialogAction> getActions() {
        return (List<DialogAction>) actions;
    }

    public final boolean hasMore() {
        return hasMore;
    }
}
