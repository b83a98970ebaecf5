/*
 * Builds the end-of-broadcast screen: a row of up to three overlapping round avatars, an optional
 * "+N" badge, a sentence naming the pictured viewers, and show and delete buttons that call the
 * presenter. showUsers does all the drawing from a total count and a set of profiles. Lifecycle
 * calls go to the presenter only when one is set. The button handlers call the presenter without a
 * null check, so setPresenter must come before any tap.
 */
package com.renrero.next.live.views.endbroadcast;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.live.base.MaskableFrameLayout;
import com.renrero.next.utils.L;

import java.util.HashSet;
import java.util.Set;

public final class EndBroadcastViewImpl extends LinearLayout implements EndBroadcastContract.EndBroadcastView {
    /**
     * Each avatar after the first is shifted left by this amount so that neighbours overlap, and
     * the "+N" badge uses the same shift.
     */
    private int avatarOverlap = Screen.dp(2.0f);
    private int avatarSize = Screen.dp(44.0f);
    private final LinearLayout avatarsContainer;
    private Button deleteButton;
    private Button showButton;
    private EndBroadcastContract.EndBroadcastPresenter presenter;
    private final TextView usersText;

    @Override
    public final void showUsers(int i, Set<UserProfile> set) {
        // Collects the profiles actually drawn, at most three. They later set the badge count and
        // the names in the text.
        Set<UserProfile> hashSet = new HashSet<>();
        if (set != null) {
            int index = 0;
            for (UserProfile userProfile : set) {
                // Worked cases for the mask choice below: a total of 2 gives the second avatar a
                // full circle, a total of 3 gives the third one, and a total of 5 gives three cut
                // masks followed by the badge.
                MaskableFrameLayout maskableFrameLayout = new MaskableFrameLayout(getContext());
                // The avatar that ends the row gets a full circle, the others a mask cut for the next overlapping item.
                if ((index == 2 && i <= 3) || index == i - 1) {
                    ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                    shapeDrawable.setIntrinsicHeight(this.avatarSize);
                    shapeDrawable.setIntrinsicWidth(this.avatarSize);
                    shapeDrawable.getPaint().setColor(ViewCompat.MEASURED_STATE_MASK);
                    maskableFrameLayout.setPorterMode(5);
                    maskableFrameLayout.setMask(shapeDrawable);
                } else {
                    L.logDebug("urtutut addUser CUT");
                    maskableFrameLayout.setPorterMode(5);
                    maskableFrameLayout.setMask(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatar_mask_44));
                }
                VKImageView vKImageView = new VKImageView(getContext());
                vKImageView.setLayoutParams(new FrameLayout.LayoutParams(this.avatarSize, this.avatarSize));
                vKImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vKImageView.load(userProfile.photo);
                maskableFrameLayout.addView(vKImageView);
                this.avatarsContainer.addView(maskableFrameLayout);
                LayoutParams layoutParams = new LayoutParams(this.avatarSize, this.avatarSize);
                // The first avatar sits flush, and each later one gets a negative left margin of
                // avatarOverlap.
                layoutParams.setMargins(index == 0 ? 0 : -this.avatarOverlap, 0, 0, 0);
                maskableFrameLayout.setLayoutParams(layoutParams);
                hashSet.add(userProfile);
                index++;
                // Stops after three avatars even when the set holds more.
                if (index > 2) {
                    break;
                }
            }
        }
        // The badge appears only when some viewers are not pictured and at least one avatar was
        // drawn; for example, a total of 7 with three drawn shows "+4". A nonzero total with an
        // empty set draws no badge and is reported only in the text.
        if (i > hashSet.size() && hashSet.size() != 0) {
            TextView textView = new TextView(getContext());
            textView.setPadding(Screen.dp(14.0f), 0, Screen.dp(14.0f), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_corner_end));
            textView.setGravity(Gravity.CENTER);
            textView.setText("+" + (i - hashSet.size()));
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            this.avatarsContainer.addView(textView);
            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, this.avatarSize);
            layoutParams2.setMargins(-this.avatarOverlap, 0, 0, 0);
            textView.setLayoutParams(layoutParams2);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Number of viewers left out of the names, which picks the closing phrase.
        int size = i - hashSet.size();
        // A zero total hides the avatar row and shows the no-viewers text, even if the set held
        // profiles.
        if (i == 0) {
            stringBuilder.append(getContext().getString(R.string.live_broadcast_end_text_noone));
            this.avatarsContainer.setVisibility(GONE);
        } else {
            // The total is no longer needed, so i becomes the name index. The next-to-last name is
            // followed by the "and" string when everyone is named, or by a comma when more viewers
            // remain, and earlier names get commas. With three names and nobody left, the result
            // is "A, B" then the "and" string then "C".
            i = 0;
            for (UserProfile userProfile2 : hashSet) {
                stringBuilder.append(userProfile2.fullName);
                if (hashSet.size() > 1 && i == hashSet.size() - 2) {
                    if (size == 0) {
                        stringBuilder.append(getContext().getString(R.string.live_broadcast_end_text_and));
                    } else {
                        stringBuilder.append(", ");
                    }
                }
                if (hashSet.size() > 1 && i < hashSet.size() - 2) {
                    stringBuilder.append(", ");
                }
                i++;
            }
            // When everyone is named, the closing phrase is the one-viewer string for a single
            // name and the other string for two or three. An empty set with a nonzero total uses
            // the plural form without names, and otherwise the plural "more" form follows the
            // names. getQuantityString picks the grammatical form from size.
            if (size == 0) {
                if (hashSet.size() == 1) {
                    stringBuilder.append(getContext().getString(R.string.live_broadcast_end_text_one));
                } else {
                    stringBuilder.append(getContext().getString(R.string.live_broadcast_end_text_two));
                }
            } else if (hashSet.size() == 0) {
                stringBuilder.append(getContext().getResources().getQuantityString(R.plurals.live_broadcast_end_text_more_no_friends, size, new Object[]{Integer.valueOf(size)}));
            } else {
                stringBuilder.append(getContext().getResources().getQuantityString(R.plurals.live_broadcast_end_text_more, size, new Object[]{Integer.valueOf(size)}));
            }
        }
        this.usersText.setText(stringBuilder.toString());
    }

    @Override
    public final void release() {
        // Lifecycle calls are passed on only when a presenter is set.
        if (this.presenter != null) {
            this.presenter.release();
        }
    }

    @Override
    public final void pause() {
        if (this.presenter != null) {
            this.presenter.pause();
        }
    }

    @Override
    public final void resume() {
        if (this.presenter != null) {
            this.presenter.resume();
        }
    }

    public EndBroadcastViewImpl(Context context) {
        this(context, null);
    }

    private EndBroadcastViewImpl(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

    private EndBroadcastViewImpl(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, 0);
        View inflate = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_end_broadcast, this, true);
        this.avatarsContainer = (LinearLayout) inflate.findViewById(R.id.live_end_broadcast_users_avatars);
        this.usersText = (TextView) inflate.findViewById(R.id.live_end_broadcast_users_text);
        this.deleteButton = (Button) inflate.findViewById(R.id.live_end_broadcast_delete);
        this.showButton = (Button) inflate.findViewById(R.id.live_end_broadcast_show);
        this.showButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                EndBroadcastViewImpl.this.presenter.onShowClicked();
            }
        });
        this.deleteButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                EndBroadcastViewImpl.this.presenter.onDeleteClicked();
            }
        });
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.live_end_broadcast_background));
        setOrientation(LinearLayout.VERTICAL);
        // Being clickable, this screen consumes taps on its background, so they do not reach views
        // beneath it.
        setClickable(true);
    }

    @Override
    public final void setPresenter(EndBroadcastContract.EndBroadcastPresenter endBroadcastPresenter) {
        this.presenter = endBroadcastPresenter;
    }

    public final EndBroadcastContract.EndBroadcastPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public final void setViewButtonVisibility(boolean visible) {
        if (this.showButton != null) {
            this.showButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public final void setDeleteButtonVisibility(boolean visible) {
        if (this.deleteButton != null) {
            this.deleteButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
