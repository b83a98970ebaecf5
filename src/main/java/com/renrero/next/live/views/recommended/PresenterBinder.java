/*
 * Declares hooks for attaching and detaching a recommended-list presenter.
 */
package com.renrero.next.live.views.recommended;

public interface PresenterBinder {
    void attachPresenter(RecommendedContract.Presenter presenter);

    void detachPresenter(RecommendedContract.Presenter presenter);
}
