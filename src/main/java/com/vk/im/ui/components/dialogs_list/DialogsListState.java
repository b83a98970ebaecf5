/*
 * Holds the dialogs-list screen's state on the UI thread as public fields that callers read and
 * write directly. buildLoadParams derives the next page request from the cached history and its
 * set of expired ids. toViewModel builds a DialogsListModel for the view, and reset and
 * resetDialogs return the fields to their starting values. The model is given the same history
 * list, latest-message data, drafts and member objects rather than copies of them.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.vk.im.engine.models.ContentIds;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListModel;
import com.vk.im.ui.components.dialogs_list.vc_models.ScrollParams;

import java.util.List;
import java.util.Map;

@UiThread
public final class DialogsListState {
    /**
     * Ties a ContentIds source to a ready flag and an optional payload; callers set both, and this
     * class reads neither.
     */
    public static final class PendingRequest {
        @NonNull
        public final ContentIds source;
        public boolean ready;
        @Nullable
        public Object payload;

        public PendingRequest(@NonNull ContentIds source) {
            this.source = source;
        }
    }

    // Флаг того, что данные были загружены
    public boolean loaded;
    // Текущий фильтр списка диалогов
    @NonNull
    public DialogsFilter filter;
    @NonNull
    public Member member;
    @NonNull
    public DialogsHistory history;
    @NonNull
    public MembersInfo membersInfo;
    @NonNull
    public SparseArray<CharSequence> drafts;
    @NonNull
    public Map<Integer, List<MemberComposing>> typingStates;

    /**
     * True after construction and after resetDialogs, until a caller clears it.
     */
    public boolean initial;
    public boolean loadingHistory;
    public boolean refreshing;
    @Nullable
    public ScrollParams scrollParams;

    /**
     * Cleared by reset and not set anywhere in this class.
     */
    public boolean changed;

    public DialogsListState() {
        loaded = false;
        filter = DialogsFilter.ALL;
        member = new Member();
        history = new DialogsHistory();
        membersInfo = new MembersInfo();
        drafts = new SparseArray<>();
        initial = true;
        loadingHistory = false;
        refreshing = false;
        scrollParams = null;
        typingStates = new ArrayMap<>();
        changed = false;
    }

    /** Построить параметры запроса для списка диалогов исходя из имеющихся данных в кеше */
    @NonNull
    public DialogsListParams buildLoadParams(int limit) {
        // Trace: with five cached dialogs and the first expired one at index 2, loading starts
        // from the weight of index 1 and asks for min(5 - 2 + 2, 20) = 5 when limit is 20; if
        // index 0 is expired, since is the maximum weight.
        @NonNull List<Dialog> dialogs = history.list;
        // Ищем первый устаревший диалог
        int firstExpiredIndex = -1;
        // Stops at the first match in list order, so expired dialogs further down only count
        // toward the tail size.
        for (int i = 0; i < dialogs.size(); i++) {
            if (history.expired.contains(dialogs.get(i).getId())) {
                firstExpiredIndex = i;
                break;
            }
        }
        if (firstExpiredIndex >= 0) {
            // Загружаем от записи, предшествующей первой устаревшей
            int expiredDialogIndex = firstExpiredIndex - 1;
            Weight since = expiredDialogIndex < 0 ? Weight.maximum() : dialogs.get(expiredDialogIndex).getWeight();
            // The requested count covers the tail from the first expired dialog plus two more,
            // capped at limit.
            return DialogsListParams
                    .create(since, Math.min((dialogs.size() - firstExpiredIndex) + 2, limit))
                    .withDialogIds(history.expired);
        }
        DialogsListParams params;
        // With no expired dialog in the list, an empty cache loads from the start; otherwise
        // paging continues from the last cached dialog's weight.
        if (dialogs.isEmpty()) {
            // Загружаем с нуля
            params = DialogsListParams.createFromStart(limit);
        } else {
            // Попытаемся взять опорную точку последней записи
            Dialog lastDialog = dialogs.get(dialogs.size() - 1);
            params = DialogsListParams.create(lastDialog.getWeight(), limit);
        }
        // The expired set can still hold ids of dialogs that are not in the list, so it is
        // attached on this path as well.
        params.withDialogIds(history.expired);
        return params;
    }

    /**
     * Besides what resetDialogs does, this restores the filter, clears the loaded and changed
     * flags and drops typing states; neither method clears drafts.
     */
    public void reset() {
        loaded = false;
        filter = DialogsFilter.ALL;
        resetDialogs();
        clearTypingStates();
        changed = false;
    }

    public void resetDialogs() {
        member = new Member();
        // History and member info keep their objects, which are cleared and invalidated in place,
        // while member is replaced with a new object.
        history.clear();
        membersInfo.invalidateAll();
        initial = true;
        loadingHistory = false;
        refreshing = false;
        scrollParams = null;
    }

    public void clearTypingStates(){
        typingStates.clear();
    }

    @NonNull
    public DialogsListModel toViewModel() {
        DialogsListModel model = new DialogsListModel();
        model.filter = filter;
        model.member = member;
        model.dialogs = history.list;
        model.latestMsgs = history.latestMsg;
        model.drafts = drafts;
        model.members = membersInfo.toSimpleInfo();
        // More history is reported when either the cached flag or the loaded flag is set.
        model.hasHistoryBefore = history.hasHistoryBeforeCached || history.hasHistoryBefore;
        return model;
    }

    /**
     * Проверяет актуальность истории диалогов
     */
    public boolean isHistoryValid() {
        // Valid only while no dialog id is marked as expired.
        return !history.expired.isNotEmpty();
    }
}
