/*
 * Inflates the upcoming layout into a clickable FrameLayout and forwards destroy, pause and resume
 * to its presenter once one is set. Until a presenter is set, those calls do nothing.
 */
package com.renrero.next.live.views.upcoming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.R;

public final class UpcomingLayout extends FrameLayout implements UpcomingContract.UpcomingView {

    private final TextView spectatorsNameView;

    private UpcomingContract.UpcomingPresenter presenter;


    public UpcomingLayout(Context context) {
        this(context, null);
    }

    private UpcomingLayout(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private UpcomingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added to this view and the returned
        // view is this one, so the lookup below searches this container.
        View view = inflater.inflate(R.layout.live_upcoming, this, true);
        spectatorsNameView = (TextView) view.findViewById(R.id.liveSpectatorsName);

        // Being clickable, the layout consumes taps so they do not fall through to views
        // underneath.
        setClickable(true);

    }

    @Override
    public void onDestroyView() {
        if (presenter != null)
            presenter.destroy();
    }

    @Override
    public void onPause() {
        if (presenter != null)
            presenter.pause();
    }

    @Override
    public void onResume() {
        if (presenter != null)
            presenter.resume();
    }

    public UpcomingContract.UpcomingPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(UpcomingContract.UpcomingPresenter presenter) {
        this.presenter = presenter;
    }

}
