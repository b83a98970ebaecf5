/*
 * Defines a countdown screen's presenter, which holds a live-event listener and can finish, and
 * its view, which supplies the countdown as an observable.
 */
package com.renrero.next.live.views.countdown;

import com.renrero.next.live.LiveEventListener;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

import io.reactivex.Observable;

public interface CountdownContract
{

	interface Presenter extends BasePresenter
	{

		void attachView(LiveEventListener listener);

		void finish();
	}

	interface View2 extends BaseView<Presenter>
	{

		Observable<Long> countdown();
	}
}
