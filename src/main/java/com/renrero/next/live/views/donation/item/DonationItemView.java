/*
 * One donation banner. It shows the sender's avatar and name with either super message text or a
 * gift image and caption, plus a combo counter and an add button. The owning presenter is held
 * weakly and receives taps: the avatar opens the profile, the gift image requests updates, and a
 * tap elsewhere skips the item. bind must run before the item is queued, because the presenter
 * matches items on the user and gift set there. Slide animations bring the item in and take it
 * out, and the exit slide detaches it from its parent.
 */
package com.renrero.next.live.views.donation.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.dto.common.VideoFile;
import com.vk.emoji.EmojiManager;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.TextFormatter;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.base.MaskableFrameLayout;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.addbutton.AddButtonPresenter;
import com.renrero.next.live.views.addbutton.AddDonationButtonView;
import com.renrero.next.live.views.donation.DonationContract;

import java.lang.ref.WeakReference;

public final class DonationItemView extends FrameLayout {
    private int realSendedPrice;
    /**
     * Starts at 1 for the first gift and grows with each merged repeat; the counter shows only
     * once it is above 1.
     */
    private int comboCount = 1;
    @Nullable
    private WeakReference<DonationContract.DonationPresenter> presenterRef;
    @Nullable
    private Animation comboAnimation;
    @Nullable
    private UserProfile userModel;
    @Nullable
    private CatalogedGift giftModel;
    @Nullable
    private String text;
    /**
     * The running slide, if any; set to null when it ends or is cancelled.
     */
    @Nullable
    private TranslateAnimation slideAnimation;
    private final TextView superText;
    private final TextView giftText;
    private final ImageView superLight;
    private final VKCircleImageView userAvatar;
    private final TextView userName;
    private final VKImageView giftImage;
    private final TextView comboFactorText;
    private final MaskableFrameLayout maskableFrame;
    private final ImageView superLightSecond;
    private final FrameLayout comboFactorHolder;
    private final AddDonationButtonView addButton;

    public DonationItemView(final Context context) {
        this(context, null);
    }

    private DonationItemView(final Context context, final AttributeSet attrs) {
        this(context, null, 0);
    }

    private DonationItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, 0);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view itself (attach true), so the lookups below find its
        // children.
        inflater.inflate(R.layout.live_donation_display, this, true);
        this.superText = findViewById(R.id.liveDonationSuperText);
        this.giftText = findViewById(R.id.liveDonationGiftText);
        this.superLight = findViewById(R.id.liveDonationSuperLight);
        this.userAvatar = findViewById(R.id.liveDonationUserImage);
        this.userName = findViewById(R.id.liveDonationUserName);
        this.giftImage = findViewById(R.id.liveDonationGift);
        this.comboFactorText = findViewById(R.id.liveDonationComboFactor);
        this.maskableFrame = findViewById(R.id.liveDonationMaskable);
        this.superLightSecond = findViewById(R.id.liveDonationSuperLight);
        this.comboFactorHolder = findViewById(R.id.liveDonationComboFactorHolder);
        this.addButton = findViewById(R.id.liveDonationAdd);
        // Optional parts start hidden; bind reveals those for a text item or a gift item.
        addButton.setVisibility(View.GONE);
        superLightSecond.setVisibility(View.GONE);
        giftImage.setVisibility(View.GONE);
        giftText.setVisibility(View.GONE);
        comboFactorHolder.setVisibility(View.GONE);
        superText.setVisibility(View.GONE);
        superLight.setVisibility(View.GONE);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                final DonationContract.DonationPresenter presenter = presenterRef.get();
                if (presenter != null) {
                    presenter.openProfile(userModel.uid);
                }
            }
        });
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                final DonationContract.DonationPresenter presenter = presenterRef.get();
                if (presenter != null) {
                    presenter.subscribeToUpdates();
                }
            }
        });
        // A tap elsewhere on the item skips it; the avatar and gift image have their own
        // listeners, so taps on them do not reach this one.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                final DonationContract.DonationPresenter presenter = presenterRef.get();
                if (presenter != null) {
                    presenter.skipCurrent();
                }
            }
        });
    }

    /**
     * A running slide is cancelled before the view is removed; with no parent, nothing is removed.
     */
    public void dismiss() {
        if (slideAnimation != null) {
            this.clearAnimation();
            slideAnimation.cancel();
            slideAnimation = null;
        }
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Text takes precedence: when both text and giftModel are given, only the super message parts
     * show. userModel must be non-null, since its photo and name are read at once. The gift flag
     * decides whether the add button and the avatar mask appear.
     */
    public void bind(@Nullable final String text, @Nullable final CatalogedGift giftModel, final UserProfile userModel, final int realSendedPrice, final VideoFile userShopModel, final boolean gift) {
        this.text = text;
        this.userModel = userModel;
        this.giftModel = giftModel;
        this.realSendedPrice = realSendedPrice;
        userAvatar.load(userModel.photo);
        userName.setText(userModel.fullName);
        if (text != null) {
            addButton.setIsGift(false);
            superLightSecond.setVisibility(VISIBLE);
            superText.setVisibility(VISIBLE);
            superText.setText(EmojiManager.getInstance().replaceEmoji(TextFormatter.format("   " + text)));
        } else if (giftModel != null) {
            addButton.setIsGift(true);
            giftImage.setVisibility(VISIBLE);
            giftText.setVisibility(VISIBLE);
            // Spaces in the gender-specific caption become no-break spaces, so the caption does
            // not wrap between words.
            giftText.setText(getContext().getString(userModel.female ? R.string.live_donation_income_gift_female : R.string.live_donation_income_gift_male).replace(" ", "\u00A0"));
            giftImage.load(this.giftModel.gift.thumbUrl);
        }
        // Each bind builds a new add-button presenter for this video and sender. It is attached to
        // the button, given the context, and its action click is invoked right away.
        final AddButtonContract.ButtonPresenter presenter = new AddButtonPresenter(userShopModel, userModel, null);
        addButton.setPresenter(presenter);
        presenter.attachView(addButton);
        presenter.setContext(getContext());
        presenter.onActionClick();
        if (gift) {
            addButton.setVisibility(VISIBLE);
            maskableFrame.setPorterMode(5);
            maskableFrame.setMask(ContextCompat.getDrawable(getContext(), R.drawable.mask_live_supermsg_avatar));
        } else {
            addButton.setVisibility(GONE);
        }
    }

    public void setRealSendedPrice(final int realSendedPrice) {
        this.realSendedPrice = realSendedPrice;
    }

    public void slideIn() {
        // Moves from the resting place to one parent width to the right, then detaches the view.
        animateSlide(0, 1, true);
    }

    public void slideOut() {
        // Enters from one parent width to the left into the resting place and stays attached.
        animateSlide(-1, 0, false);
    }

    public void incrementCombo() {
        ++comboCount;
    }

    public void showCombo() {
        // Does nothing for a single gift. Otherwise it updates the count and restarts the bounce,
        // cancelling one still running; after two incrementCombo calls the holder shows 3.
        if (comboCount > 1) {
            comboFactorText.setText(String.valueOf(comboCount));
            comboFactorHolder.setVisibility(View.VISIBLE);
            if (comboAnimation != null) {
                comboFactorHolder.clearAnimation();
                comboAnimation.cancel();
                comboAnimation = null;
            }
            comboAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.live_combo_bounce);
            comboFactorHolder.startAnimation(comboAnimation);
        }
    }

    public CatalogedGift getGiftModel() {
        return giftModel;
    }

    public int getRealSendedPrice() {
        return realSendedPrice;
    }

    public UserProfile getUserModel() {
        return userModel;
    }

    public void setPresenter(final DonationContract.DonationPresenter presenter) {
        this.presenterRef = new WeakReference<>(presenter);
    }

    /**
     * from and toX are fractions of the parent width on the X axis only; a running slide is
     * cancelled before the new one starts.
     */
    private void animateSlide(final float from, final float toX, final boolean gone) {
        if (slideAnimation != null) {
            this.clearAnimation();
            slideAnimation.cancel();
            slideAnimation = null;
        }
        this.slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT,
                toX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        // Keeps the view at the end position after the animation, so an entered item stays in
        // place and an exiting one stays off to the right.
        this.slideAnimation.setFillAfter(true);
        // A toX of 1 marks the exit, which takes 500 ms and decelerates; the entry takes 800 ms
        // and overshoots past its place before settling.
        if (toX == 1.0f) {
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            slideAnimation.setDuration(500);
        } else {
            slideAnimation.setInterpolator(new OvershootInterpolator());
            slideAnimation.setDuration(800);
        }
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // Only the exit detaches the view; the parent is checked because dismiss may
                // already have removed it.
                if (gone && getParent() != null) {
                    ((ViewGroup) getParent()).removeView(DonationItemView.this);
                }
                slideAnimation = null;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(slideAnimation);
    }

}
