/*
 * Base class for the sharing-sheet presenters. It takes TargetsLoader results and SharingView
 * events and turns them into updates of a shared Targets model. Each presenter gets its model,
 * loader and view from one SharingHost. A presenter built from another reuses that presenter's
 * host, so swapping presenters through setPresenter works on the same host-supplied objects. Most
 * handlers do nothing here, and the @CallSuper load callbacks must be chained so the model changes
 * before a subclass redraws.
 */
package com.vk.sharing;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.picker.GroupPickerInfo;
import com.vk.sharing.target.Target;
import com.vk.sharing.target.Targets;
import com.vk.sharing.target.TargetsLoader;
import com.vk.sharing.view.SharingView;

import java.util.ArrayList;
import java.util.Collection;

abstract class BaseSharingPresenter implements TargetsLoader.TargetsListener, SharingView.SharingViewListener {
    @NonNull
    final SharingHost host;

    @NonNull
    final Targets targets;

    @NonNull
    final TargetsLoader selection;

    @NonNull
    final SharingView view;

    /**
     * Copy constructor used when the active presenter is swapped: only the host is taken from the
     * previous presenter, and the other constructor reads the model, loader and view from it
     * again.
     */
    BaseSharingPresenter(@NonNull BaseSharingPresenter presenter) {
        this(presenter.host);
    }

    BaseSharingPresenter(@NonNull SharingHost host) {
        this.host = host;
        this.targets = host.getTargets();
        this.selection = host.getLoader();
        this.view = host.getView();
    }

    @Override
    public void onCloseRequested() {
        view.dismiss();
    }

    @Override
    public void onActionClick(int code) {
    }

    @Override
    public void onBackClick() {
        view.dismiss();
    }

    @Override
    public void onTargetClick(@NonNull Target target, int position) {
    }

    @Override
    @CallSuper
    public void onDialogsLoaded(@NonNull ArrayList<Target> targets) {
        // Pages are appended to the dialogs loaded earlier.
        this.targets.addDialogs(targets);
        // The end is reached when the page came back short
        this.targets.setDialogsEndReached(targets.size() < 10);
    }

    @Override
    @CallSuper
    public void onSearchResultsLoaded(@NonNull ArrayList<Target> targets) {
        this.targets.setSearchResults(targets);
    }

    /**
     * Final, so for every presenter a hidden sheet ends in the host being finished.
     */
    @Override
    public final void onHidden() {
        host.finish();
    }

    @Override
    @CallSuper
    public void onExtraTargetsLoaded(@NonNull ArrayList<Target> targets) {
        this.targets.setExtraTargets(targets);
    }

    @Override
    public void onExtraSearchResultsLoaded(@NonNull ArrayList<Target> targets) {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    @CallSuper
    public void onSearchQueryChanged(@NonNull String query) {
        targets.setQuery(query);
    }

    @Override
    public void onSendClick() {
    }

    @Override
    public void onHeaderClick() {
    }

    @Override
    public void onRetryClick() {
    }

    /**
     * Only the view's field is cleared here; the model's query changes only through
     * onSearchQueryChanged.
     */
    @Override
    public void onSearchClearClick() {
        view.setSearchQuery(null);
    }

    /**
     * The error screen appears only while no dialogs have been loaded, so a later page that fails
     * leaves the list already on screen.
     */
    @Override
    public final void onDialogsLoadingFailed() {
        if (!targets.isDialogsLoaded()) {
            view.showError();
        }
    }

    /**
     * Same rule for search: once results have been loaded, a failed request keeps them visible.
     */
    @Override
    public final void onSearchLoadingFailed() {
        if (!targets.isSearchLoaded()) {
            view.showError();
        }
    }

    /**
     * Callers with no format arguments pass new Object[0] as the varargs.
     */
    @NonNull
    final String resolveString(@StringRes int resId, @Nullable Object... args) {
        return host.getString(resId, args);
    }

    /**
     * Callbacks into the screen that holds the presenter. It supplies the shared model, loader and
     * view, swaps the active presenter, and carries out sharing, sending, publishing, opening and
     * closing.
     */
    interface SharingHost {
        void openGroupPicker();

        GroupPickerInfo getGroupPickerInfo();

        @NonNull
        String getString(@StringRes int resId, @Nullable Object... args);

        void finish();

        void setPresenter(@NonNull BaseSharingPresenter state);

        void onCancel();

        void onDone();

        @NonNull
        Targets getTargets();

        @NonNull
        TargetsLoader getLoader();

        @NonNull
        SharingView getView();

        void share(@NonNull String text);

        void send(@NonNull String comment, @NonNull Collection<Target> targets);

        @NonNull
        ActionsInfo getActionsInfo();

        void publish(@NonNull String comment, @NonNull Collection<Target> targets);

        void openTarget(@NonNull Target target);
    }
}
