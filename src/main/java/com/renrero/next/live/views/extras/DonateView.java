/*
 * Lays out a centred column of a 72 dp photo, a name line, a title line and the add button, and
 * fills them from showTitles. Taps on the photo or the name both reach the presenter's
 * onOwnerClick once a presenter is set; before that they do nothing.
 */
package com.renrero.next.live.views.extras;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.addbutton.AddButtonView;
import com.renrero.next.live.views.recommended.RecommendedContract;

/**
 * The panel that the live screen shows when a broadcast is over: the owner's photo and name, the video's title and the
 * button that adds the owner; a tap on the owner opens the owner's page.
 */
public final class DonateView extends LinearLayout implements ExtraActionsContract.ExtraActionsView {
    private final VKImageView photo;
    private final TextView name;
    private final TextView title;
    private final AddButtonView addButton;
    /**
     * Null until setPresenter is called; the tap listener checks it.
     */
    private ExtraActionsContract.ExtraActionsPresenter presenter;

    public DonateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        photo = new VKImageView(context);
        name = new TextView(context);
        title = new TextView(context);
        addButton = new AddButtonView(context);
        addView(photo, new LayoutParams(Screen.dp(72), Screen.dp(72)));
        // Both text lines are centred and wrap their content; their order in this array sets their
        // order in the column.
        for (TextView text : new TextView[]{name, title}) {
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(addButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One listener serves both views, so the photo and the name always act alike.
        OnClickListener openOwner = v -> {
            if (presenter != null)
                presenter.onOwnerClick();
        };
        photo.setOnClickListener(openOwner);
        name.setOnClickListener(openOwner);
    }

    /** The owner's name, the owner's photo (its URL) and the video's title. */
    @Override
    public void showTitles(String title, String subTitle, String description) {
        name.setText(title);
        photo.load(subTitle);
        this.title.setText(description);
    }

    @Override
    public AddButtonContract.ButtonView getAddButton() {
        return addButton;
    }

    @Override
    public AddButtonContract.ButtonView getImgAddButton() {
        // This panel has no separate image add button, so callers get null here.
        return null;
    }

    @Override
    public RecommendedContract.View2 getRecommendedView() {
        // No recommended list belongs to this panel, so this is null as well.
        return null;
    }

    @Override
    public void setPresenter(ExtraActionsContract.ExtraActionsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ExtraActionsContract.ExtraActionsPresenter getPresenter() {
        return presenter;
    }
}
