/*
 * Forwards a cancel request to a live-event listener. attachView stores the listener, finish
 * reports a disconnect to it, and detachView clears it so that later finish calls do nothing. The
 * lifecycle hooks are empty.
 */
package com.renrero.next.live.views.countdown;

import com.renrero.next.live.LiveEventListener;

public final class CountdownPresenter implements CountdownContract.Presenter
{
	private CountdownContract.View2 view;

	private LiveEventListener liveInfo;

	public CountdownPresenter(CountdownContract.View2 view2)
	{
		view = view2;
	}

	@Override
	public final void onStart()
	{
	}

	@Override
	public final void attachView(LiveEventListener listener)
	{
		liveInfo = listener;
	}

	@Override
	public final void detachView()
	{
		liveInfo = null;
	}

	@Override
	public final void onStop()
	{
	}

	@Override
	public final void onDestroy()
	{
	}

	@Override
	public final void finish()
	{
		if (liveInfo != null)
		{
			liveInfo.onDisconnected();
		}
	}
}
