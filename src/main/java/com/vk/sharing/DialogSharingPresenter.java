/*
 * Presenter for the sharing sheet's dialog list, where the user selects conversations and sends
 * them with a comment. An inner state object decides what a target click does: with nothing
 * selected and actions available, the action panel is shown; otherwise the send panel shows a
 * selection subtitle and count. Each constructor matches what it replaces (first open, or return
 * from search, community or wall), redraws titles and list, and ends with chooseState. Action
 * codes switch to the wall or community presenters, open the group picker, or close the sheet.
 */
package com.vk.sharing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.util.ToastUtils;
import com.vk.sharing.target.Target;
import com.vk.sharing.target.TargetsLoader;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class DialogSharingPresenter extends BaseSharingPresenter {
    /**
     * Passed to view.closeThen for action code 3; it opens the group picker and returns Unit as
     * the Kotlin function type requires.
     */
    private final Function0<Unit> pickerAction = new Function0<Unit>() { // from class: com.vk.sharing.DialogSharingPresenter.1
        @Override
        public final Unit invoke() {
            host.openGroupPicker();
            return Unit.INSTANCE;
        }
    };
    /**
     * Current click mode. It is replaced on each switch, never changed in place, and each new
     * state's constructor updates the view at once.
     */
    private SharingState state;

    /**
     * Mode with no selection: the action panel is visible and the subtitle empty.
     */
    private final class EmptyTargetsState extends SharingState {
        EmptyTargetsState() {
            super();
            view.setSubtitle(null);
            view.showActionsPanel();
        }

        /**
         * Entered when the single selected target is clicked again; selectTarget toggles it off,
         * leaving the selection empty.
         */
        EmptyTargetsState(@NonNull Target target, int position) {
            super();
            SharingTransitions.beginTransition(view);
            selectTarget(target, position);
            view.setSubtitle(null);
            view.showActionsPanel();
        }

        /**
         * A first click selects the target and moves to the send panel.
         */
        @Override
        final void onTargetClick(@NonNull Target target, int position) {
            state = new SelectedTargetsState(target, position);
        }
    }

    private final class SelectedTargetsState extends SharingState {
        SelectedTargetsState() {
            super();
            view.showSendPanel();
            updateSubtitle();
            updateSendButton();
        }

        /**
         * Entered on a first click: the target is toggled on, the send panel shown and the comment
         * field focused.
         */
        SelectedTargetsState(@NonNull Target target, int position) {
            super();
            SharingTransitions.beginTransition(view);
            selectTarget(target, position);
            updateSubtitle();
            view.showSendPanel();
            view.focusComment();
        }

        @Override
        public final void onTargetClick(@NonNull Target target, int position) {
            // Deselecting the last target returns to the action panel only when there are actions;
            // without actions this state stays, with zero selected.
            if (targets.getSelectedCount() == 1 && targets.isSelected(target) && host.getActionsInfo().hasActions()) {
                state = new EmptyTargetsState(target, position);
                return;
            }
            selectTarget(target, position);
            updateSubtitle();
            updateSendButton();
        }

        /**
         * Subtitle from the first two selected titles. For example, selecting A, B, C and D passes
         * "A, B" and 2 (size minus 2) to the more-than-two string resource.
         */
        private void updateSubtitle() {
            List<Target> targets = DialogSharingPresenter.this.targets.getSelected();
            int size = targets.size();
            switch (size) {
                case 0:
                    view.setSubtitle(null);
                    return;
                case 1:
                    view.setSubtitle(targets.get(0).title);
                    return;
                case 2:
                    view.setSubtitle(targets.get(0).title + ", " + targets.get(1).title);
                    return;
                default:
                    view.setSubtitle(resolveString(R.string.sharing_subtitle_more_than_2, targets.get(0).title + ", " + targets.get(1).title, Integer.valueOf(size - 2)));
                    return;
            }
        }

        /**
         * One selection passes 0 to the button; any other count is passed as is, e.g. 3 stays 3
         * and 0 stays 0.
         */
        private void updateSendButton() {
            int count = targets.getSelectedCount();
            if (count == 1) {
                DialogSharingPresenter.this.view.setSendButtonCount(0);
            } else {
                DialogSharingPresenter.this.view.setSendButtonCount(count);
            }
        }
    }

    private abstract class SharingState {
        private SharingState() {
        }

        abstract void onTargetClick(@NonNull Target target, int position);

        /**
         * A toggle, so the same call selects or deselects; the row at position is then redrawn.
         */
        final void selectTarget(@NonNull Target target, int position) {
            DialogSharingPresenter.this.targets.toggleSelection(target);
            DialogSharingPresenter.this.view.updateItem(position);
        }
    }

    DialogSharingPresenter(@NonNull SharingHost host) {
        this(host, false);
    }

    /**
     * isFirst marks the first open: the sheet is shown here, and no progress view replaces it
     * while dialogs load.
     */
    DialogSharingPresenter(@NonNull SharingHost host, boolean isFirst) {
        super(host);
        if (isFirst) {
            this.view.show();
        }
        bindTitles();
        if (this.targets.isDialogsLoaded()) {
            this.view.setTargets(this.targets.getDialogs());
            this.view.showContent();
        } else {
            // Avoids a second dialog request while one is already running.
            if (!this.selection.getDialogsLoading()) {
                this.selection.loadDialogs();
            }
            if (!isFirst) {
                this.view.showProgress();
            }
        }
        chooseState();
    }

    /**
     * Return from search. A clicked result is added to the model if absent and then toggled, which
     * deselects it if it was already selected. The query and search results are then cleared
     * before the dialogs are redrawn.
     */
    DialogSharingPresenter(@NonNull SearchSharingPresenter previous, @Nullable Target target) {
        super(previous);
        SharingTransitions.beginTransition(this.view);
        bindTitles();
        if (target != null) {
            if (!this.targets.containsTarget(target)) {
                this.targets.addTarget(target);
            }
            this.targets.toggleSelection(target);
        }
        this.targets.setSearchResults((ArrayList<Target>) null);
        this.targets.setQuery("");
        this.view.hideSearchField();
        this.view.hideBackButton();
        this.view.showTitle();
        this.view.setSearchQuery(null);
        this.view.setTargets(this.targets.getDialogs());
        this.view.showContent();
        chooseState();
    }

    DialogSharingPresenter(@NonNull CommunitySharingPresenter previous) {
        super(previous);
        SharingTransitions.beginTransition(this.view);
        bindTitles();
        this.view.showTitle();
        this.view.hideBackButton();
        // Dialogs are restored in the model before isDialogsLoaded is checked, so the check and
        // the list both use the restored dialogs.
        this.targets.restoreDialogs();
        if (this.targets.isDialogsLoaded()) {
            this.view.setTargets(this.targets.getDialogs());
            this.view.showContent();
        } else {
            if (!this.selection.getDialogsLoading()) {
                this.selection.loadDialogs();
            }
            this.view.showProgress();
        }
        chooseState();
    }

    DialogSharingPresenter(@NonNull WallSharingPresenter previous) {
        super(previous);
        SharingTransitions.beginTransition(this.view);
        bindTitles();
        this.view.showTitle();
        this.view.hideBackButton();
        this.view.showTargetsList();
        this.view.resetActionContent();
        this.view.setTargets(this.targets.getDialogs());
        this.view.showContent();
        chooseState();
    }

    private void bindTitles() {
        this.view.setTitle(resolveString(R.string.sharing_title1, new Object[0]));
        this.view.setEmptyText(resolveString(R.string.sharing_empty_dialogs, new Object[0]));
        this.view.setErrorMessage(resolveString(R.string.sharing_error_loading_dialogs, new Object[0]));
    }

    /**
     * With no actions to offer, the send panel is used even with zero targets selected; otherwise
     * an empty selection picks the action panel.
     */
    private void chooseState() {
        if ((this.host != null && this.host.getActionsInfo() != null && !this.host.getActionsInfo().hasActions()) || this.targets.getSelectedCount() != 0) {
            this.state = new SelectedTargetsState();
        } else {
            this.state = new EmptyTargetsState();
        }
    }

    @Override
    public final void onLoadingStarted() {
        // Progress appears only for dialog loads; a search load starting leaves the list in place.
        if (this.selection.getDialogsLoading()) {
            this.view.showProgress();
        }
    }

    @Override
    public final void onActionClick(int code) {
        // Codes 1 and 2 replace this presenter. Code 3 closes the sheet, then opens the group
        // picker. Codes 4 and 5 report done or cancel to the host before dismissing. Any other
        // code is ignored.
        switch (code) {
            case 1:
                this.host.setPresenter(new WallSharingPresenter(this));
                return;
            case 2:
                this.host.setPresenter(new CommunitySharingPresenter(this));
                return;
            case 3:
                this.view.closeThen(this.pickerAction);
                return;
            case 4:
                this.host.onDone();
                this.view.dismiss();
                return;
            case 5:
                this.host.onCancel();
                this.view.dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTargetClick(@NonNull Target target, int position) {
        // Delegates to the current state, which may replace itself.
        this.state.onTargetClick(target, position);
    }

    @Override
    public final void onDialogsLoaded(@NonNull ArrayList<Target> targets) {
        // The base call appends the page first, so the view receives the full list.
        super.onDialogsLoaded(targets);
        this.view.setTargets(this.targets.getDialogs());
        this.view.showContent();
    }

    @Override
    public final void onLoadMore() {
        // A next page is requested only when no request is running and the last page was not
        // short.
        if (!this.selection.getDialogsLoading() && !this.targets.isDialogsEndReached()) {
            TargetsLoader targetsLoader = this.selection;
            this.targets.getDialogsCount();
            targetsLoader.loadDialogs();
        }
    }

    @Override
    public final void onSearchClick() {
        this.host.setPresenter(new SearchSharingPresenter(this));
    }

    @Override
    public final void onSendClick() {
        // Sends the comment text with every selected target and closes. With nothing selected, a
        // toast asks for a target and the sheet stays open.
        if (this.targets.getSelectedCount() != 0) {
            this.host.send(this.view.getCommentText(), this.targets.getSelected());
            this.view.dismiss();
            return;
        }
        ToastUtils.show(resolveString(R.string.sharing_toast_choose_target, new Object[0]));
    }

    @Override
    public final void onRetryClick() {
        // Reloads dialogs and shows progress unless a load is already running.
        if (!this.selection.getDialogsLoading()) {
            TargetsLoader targetsLoader = this.selection;
            this.targets.getDialogsCount();
            targetsLoader.loadDialogs();
            this.view.showProgress();
        }
    }
}
