/*
 * Reduces four requested states to two visibility flags and pushes them to an attached LiveView.
 * Callers set the input states, then call updateVisibility to recompute the flags, then
 * applyToView. When a view is attached, each applyToView call makes one overlay call and one error
 * call on it.
 */
package com.renrero.next.live.views.live;

import com.renrero.next.live.views.error.ErrorContract;

public final class ProgressErrorStateMashine {

    public enum State {HIDE, SHOW}

    private LiveContract.LiveView view;

    private State contentState = State.HIDE;
    private State progressState = State.HIDE;
    private State errorState = State.HIDE;
    private State loadingState = State.HIDE;

    /**
     * Derived flags, written only by updateVisibility and read by applyToView.
     */
    private State progressVisible = State.HIDE;
    private State errorVisible = State.HIDE;

    private String errorTitle = null;
    private String errorMessage = null;
    private ErrorContract.RetryListener errorModel = null;

    /**
     * Resets only the four inputs; the derived flags and error info keep their values until
     * updateVisibility or setErrorInfo runs.
     */
    public void resetStates() {
        this.contentState = State.HIDE;
        this.progressState = State.HIDE;
        this.errorState = State.HIDE;
        this.loadingState = State.HIDE;
    }

    public void setContentState(State contentState) {
        this.contentState = contentState;
    }

    public void setProgressState(State progressState) {
        this.progressState = progressState;
    }

    public void setErrorState(State errorState) {
        this.errorState = errorState;
    }

    public void setLoadingState(State loadingState) {
        this.loadingState = loadingState;
    }

    public void attachView(LiveContract.LiveView view) {
        this.view = view;
    }

    public void setErrorInfo(String title, String message, ErrorContract.RetryListener model) {
        this.errorTitle = title;
        this.errorMessage = message;
        this.errorModel = model;
    }

    /**
     * Example: loadingState SHOW with contentState SHOW gives errorVisible SHOW and
     * progressVisible HIDE, because the first branch wins.
     */
    public void updateVisibility() {
        // error and loading states take priority over content and progress
        if (errorState == State.SHOW || loadingState == State.SHOW) {
            progressVisible = State.HIDE;
            errorVisible = State.SHOW;
        } else if (contentState == State.SHOW || progressState == State.SHOW) {
            progressVisible = State.SHOW;
            errorVisible = State.HIDE;
        } else {
            progressVisible = State.HIDE;
            errorVisible = State.HIDE;
        }
    }

    /**
     * Uses the flags from the last updateVisibility without recomputing them; the title, message
     * and listener passed to showError are null unless setErrorInfo ran first.
     */
    public void applyToView() {
        if (view != null) {
            if (progressVisible == State.SHOW)
                view.onBroadcastStart();
            else
                view.onOverlayShown();
            if (errorVisible == State.SHOW)
                view.showError(errorTitle, errorMessage, errorModel);
            else
                view.hideLoading();
        }
    }

}
