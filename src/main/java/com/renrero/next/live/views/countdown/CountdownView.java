/*
 * Shows a full-screen countdown of four text labels above a cancel button. Each label drops in
 * from above with a bounce and falls out below. countdown builds a timed Rx stream whose side
 * effects add and animate the labels on the main thread, so nothing appears until a caller
 * subscribes. Tapping the button calls the presenter's finish, so setPresenter must come first;
 * setCancelPosition lifts the button by a dp amount.
 */
package com.renrero.next.live.views.countdown;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.renrero.next.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class CountdownView extends FrameLayout implements CountdownContract.View2
{
	private final int  textColor;
	private final int  shadowColor;
	private final float labelTextSize;
	private final float cancelTextSize;
	private final int enterDuration;
	private final int exitDuration;
	private final int shadowRadius;
	/**
	 * Raw pixels applied to translationY, not scaled by screen density the way shadowRadius is.
	 */
	private final int slideDistance;

	private final ArrayList<String> labels;
	private CountdownContract.Presenter presenter;
	private TextView cancelButton;
	private View currentLabel;

	private CountdownView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, R.attr.popupWindowStyle);
		textColor = Color.WHITE;
		shadowColor = Color.BLACK;
		labelTextSize = 32;
		cancelTextSize = 16;
		enterDuration = 640;
		exitDuration = 320;
		shadowRadius = Screen.dp(3.0F);
		slideDistance = 160;
		// List order is display order: index 0 appears on the first tick and index 3 on the
		// fourth.
		labels = new ArrayList<>();
		labels.add(getContext().getString(R.string.live_broadcast_start_3));
		labels.add(getContext().getString(R.string.live_broadcast_start_2));
		labels.add(getContext().getString(R.string.live_broadcast_start_1));
		labels.add(getContext().getString(R.string.live_broadcast_start_live_now));
		cancelButton = new TextView(getContext());
		cancelButton.setText(getContext().getString(R.string.live_broadcast_start_cancel));
		cancelButton.setTextColor(textColor);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
		cancelButton.setGravity(Gravity.CENTER);
		// The button spans the full width along the bottom.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Screen.dp(68.0F));
		layoutParams.gravity = Gravity.BOTTOM;
		cancelButton.setLayoutParams(layoutParams);
		cancelButton.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				presenter.finish();
			}
		});
		addView(cancelButton);
	}

	public CountdownView(Context context)
	{
		this(context, null);
	}

	private CountdownView(Context context, AttributeSet attrs)
	{
		this(context, null, R.attr.popupWindowStyle);
	}

	@Override
	public final Observable<Long> countdown()
	{
		// Fires once, exitDuration (320 ms) after it is subscribed; because it is concatenated
		// after the ticks, it holds completion back until the last label's exit animation can
		// finish.
		Observable<Long> firstDelay = Observable.timer((long) exitDuration, TimeUnit
				.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		// Each tick slides the previous label out and the next one in; after the last label the cancel button fades out
		Observable<Long> countdown = Observable.intervalRange(0L, (labels.size() + 1)
				, 100L, 1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
				.mainThread()).doOnNext(new Consumer<Long>()
		{
			@Override
			public final void accept(Long o)
			{
				// With four labels the range emits t = 0..4 at 100, 1100, 2100, 3100 and 4100 ms;
				// ticks 0 to 3 each show a label, and tick 4 only removes the last one.
				Long t = (Long) o;
				// Null until the first label has been added.
				if (currentLabel != null)
				{
					currentLabel.animate().translationY((float) slideDistance).setDuration(exitDuration).setInterpolator(new AccelerateInterpolator()).start();
					// The fade starts at exitDuration - 80 = 240 ms and lasts 80 ms, so the label
					// disappears just as its 320 ms slide ends.
					currentLabel.animate().alpha(0.0F).setDuration((long) 80).setStartDelay((exitDuration - 80)).start();
				}
				if (t < labels.size())
				{
					TextView newLabel = new TextView(getContext());
					newLabel.setText(labels.get(t.intValue()));
					newLabel.setTextColor(textColor);
					newLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
					newLabel.setGravity(Gravity.CENTER);
					newLabel.setShadowLayer(shadowRadius, 0, 0, shadowColor);
					currentLabel = newLabel;
					addView(currentLabel);
					// The label starts slideDistance pixels above its rest position and
					// transparent, then bounces down to 0 over 640 ms while fading in over 160 ms.
					currentLabel.setTranslationY((float) (-slideDistance));
					currentLabel.setAlpha(0.0F);
					currentLabel.animate().translationY(0.0F).setDuration((long) enterDuration).setInterpolator(new BounceInterpolator()).start();
					currentLabel.animate().alpha(1.0F).setDuration((long) 160).start();
				} else
				{
					// Reached when t equals labels.size(), the extra tick after the last label.
					cancelButton.animate().alpha(0.0F).setDuration(300L).start();
				}
			}
		});
		// The timer runs only after all ticks complete, so subscribers see five ticks, then one
		// extra 0, then completion.
		return Observable.concat(countdown, firstDelay);
	}

	@Override
	public final void onStart()
	{
		if (presenter != null)
		{
			presenter.detachView();
		}
	}

	@Override
	public final void onStop()
	{
		if (presenter != null)
		{
			presenter.onStop();
		}
	}

	@Override
	public final void onDestroy()
	{
		if (presenter != null)
		{
			presenter.onDestroy();
		}
	}

	public final CountdownContract.Presenter getPresenter()
	{
		return null;
	}

	public final void setCancelPosition(float dpYOfcancelLabel)
	{
		// A negative translation moves the button up from the bottom edge; for example, 20 sets it
		// to -Screen.dp(20) pixels.
		cancelButton.setTranslationY((float) (-Screen.dp(dpYOfcancelLabel)));
	}

	@Override
	public final void setPresenter(CountdownContract.Presenter presenter)
	{
		// The cancel button's click handler calls finish on this field.
		this.presenter = presenter;
	}
}
