/*
 * Binds a UserProfile to a list row: a title with an optional verified badge, a separate verified
 * icon, an online overlay, a photo and an optional checkbox. The protected constructor looks up
 * the optional views according to its three flags and sets this holder as their click and check
 * listener. The static factories choose the layout and which of those views to load. Listeners are
 * attached afterwards through the chaining setters and are reached from onClick and
 * onCheckedChanged. A row tap either toggles the checkbox, which then updates the profile's
 * checked field and notifies checkListener, or goes to itemClickListener.
 */
package com.renrero.next.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.common.utils.VerifyInfoHelper;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.functions.Consumer;
import com.renrero.next.functions.UserCheckListener;
import com.renrero.next.ui.drawables.VerifiedBadgeDrawable;

public class UserHolder<T extends UserProfile> extends BaseViewHolder<T> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Nullable
    protected UserCheckListener<UserProfile> checkListener;
    @Nullable
    protected Consumer<UserProfile> actionListener;
    @Nullable
    private Consumer<UserProfile> itemClickListener;
    protected final TextView title;
    @Nullable
    protected final TextView subtitle;
    public final VKImageView photo;
    @Nullable
    protected final CompoundButton checkBox;
    @Nullable
    protected final View actionView;
    protected final ImageView onlineIcon;
    protected final View verifiedIcon;
    protected final int iconSize;

    /**
     * A flag left false leaves the matching field null. When a flag is true, the view is only
     * wired if findView returned it.
     */
    protected UserHolder(ViewGroup viewGroup, @LayoutRes int layoutId, boolean loadSubtitle, boolean loadCheck, boolean loadAction) {
        super(layoutId, viewGroup);
        title = (TextView) findView(R.id.title);
        photo = (VKImageView) findView(R.id.photo);
        verifiedIcon = findView(R.id.verified);
        onlineIcon = (ImageView) findView(R.id.online);
        subtitle = loadSubtitle ? (TextView) findView(R.id.subtitle) : null;
        if (loadAction) {
            actionView = findView(R.id.action);
            if (actionView != null) {
                actionView.setOnClickListener(this);
            }
        } else {
            actionView = null;
        }
        if (loadCheck) {
            checkBox = (CompoundButton) findView(R.id.check);
            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(this);
            }
        } else {
            checkBox = null;
        }
        // Row clicks always come here, even when there is a checkbox, so onClick can decide where
        // they go.
        itemView.setOnClickListener(this);
        // The overlay size is read from the online icon's tag
        if (onlineIcon != null) {
            Object tag = onlineIcon.getTag();
            // Example: a tag of "64" gives iconSize 64, and bind then picks the 64 overlay
            // drawables. No tag, a non-String tag or no online icon leaves iconSize at 0; for 0,
            // bind shows the overlay view but sets no image on it. A String tag that is not a
            // number makes parseInt throw.
            if (tag instanceof String) {
                iconSize = Integer.parseInt((String) tag);
                // The early return matters because iconSize is final and must be assigned exactly
                // once, so the fall-through assignment of 0 must be skipped.
                return;
            }
        }
        iconSize = 0;
    }

    /**
     * Loads the action view but no subtitle or checkbox. None of the factories load the subtitle,
     * so subtitle is always null for holders built through them.
     */
    public static <T extends UserProfile> UserHolder<T> createWithLayout(ViewGroup viewGroup, @LayoutRes int layoutId) {
        return new UserHolder<>(viewGroup, layoutId, false, false, true);
    }

    public static <T extends UserProfile> UserHolder<T> createRemovable(ViewGroup viewGroup) {
        return createWithLayout(viewGroup, R.layout.user_item_removable);
    }

    /**
     * Checkbox only: a row tap toggles the box and never reaches itemClickListener.
     */
    public static <T extends UserProfile> UserHolder<T> createCheckable(ViewGroup viewGroup) {
        return new UserHolder<>(viewGroup, R.layout.user_item_checkable, false, true, false);
    }

    public static <T extends UserProfile> UserHolder<T> createPlain(ViewGroup viewGroup, @LayoutRes int resId) {
        return new UserHolder<>(viewGroup, resId, false, false, false);
    }

    /** A row with an action button (such as removing the user from a list). */
    public static <T extends UserProfile> UserHolder<T> actionable(ViewGroup viewGroup) {
        return createRemovable(viewGroup);
    }

    public static <T extends UserProfile> UserHolder<T> createDefault(ViewGroup viewGroup) {
        return createPlain(viewGroup, R.layout.user_item);
    }

    public final UserHolder<T> setItemClickListener(Consumer<UserProfile> listener) {
        itemClickListener = listener;
        return this;
    }

    public final UserHolder<T> setCheckListener(UserCheckListener<UserProfile> listener) {
        checkListener = listener;
        return this;
    }

    @Override
    @CallSuper
    public void bind(T profile) {
        // The badge goes inside the title only when the profile is verified and
        // showsVerifiedBadge() is true. Subclasses that return false get the separate verifiedIcon
        // instead.
        if (profile.verifyInfo.isVerified() && showsVerifiedBadge()) {
            SpannableStringBuilder nameBuilder = (SpannableStringBuilder) profile.getNameWithBadge();
            // The built name is cached on the profile so later binds of the same profile reuse it.
            // Two non-breaking spaces are appended and the badge span covers only the last one.
            // For a 5-character name the length becomes 7 and the span runs from 6 to 7, which
            // leaves one space between the name and the badge.
            if (nameBuilder == null) {
                nameBuilder = new SpannableStringBuilder(profile.fullName);
                nameBuilder.append('\u00a0');
                nameBuilder.append('\u00a0');
                nameBuilder.setSpan(new VerifiedBadgeDrawable(VerifyInfoHelper.Companion.getVerifyIcon(profile.verifyInfo, itemView.getContext())), nameBuilder.length() - 1, nameBuilder.length(), 0);
            }
            profile.setNameWithBadge(nameBuilder);
            title.setText(nameBuilder);
        } else {
            title.setText(profile.fullName);
        }
        // verifiedIcon is hidden whenever the badge is drawn in the title, so the mark is never
        // shown twice.
        if (!showsVerifiedBadge() && verifiedIcon != null) {
            if (profile.verifyInfo.isVerified()) {
                verifiedIcon.setVisibility(View.VISIBLE);
                verifiedIcon.setBackground(VerifyInfoHelper.Companion.getVerifyIcon(profile.verifyInfo, itemView.getContext()));
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
        } else if (verifiedIcon != null) {
            verifiedIcon.setVisibility(View.GONE);
        }
        ImageView overlayView = onlineIcon;
        int size = iconSize;
        if (overlayView != null && profile != null) {
            // An online value of 0 means no overlay, and so do uids at or beyond ±2,000,000,000.
            // Otherwise online 1 picks the plain overlay and any other non-zero value picks the
            // mobile one, in the size that matches iconSize.
            if (profile.online == 0 || profile.uid < -2000000000 || profile.uid >= 2000000000) {
                overlayView.setVisibility(View.GONE);
            } else {
                overlayView.setVisibility(View.VISIBLE);
                switch (size) {
                    case 48:
                        overlayView.setImageResource(profile.online == 1 ? R.drawable.ic_online_overlay_for_48 : R.drawable.ic_online_overlay_mobile_for_48);
                        break;
                    case 64:
                        overlayView.setImageResource(profile.online == 1 ? R.drawable.ic_online_overlay_for_64 : R.drawable.ic_online_overlay_mobile_for_64);
                        break;
                    case 128:
                        overlayView.setImageResource(profile.online == 1 ? R.drawable.ic_online_overlay_for_128 : R.drawable.ic_online_overlay_mobile_for_128);
                        break;
                    default:
                        break;
                }
            }
        }
        // Setting the box can call onCheckedChanged, which does nothing when the new value equals
        // getItem().checked.
        if (checkBox != null) {
            checkBox.setChecked(profile.checked);
        }
        // An empty or null photo clears the image controller, so a recycled row does not keep
        // showing the previous user's picture.
        if (TextUtils.isEmpty(profile.photo)) {
            photo.setController(null);
            return;
        }
        photo.load(profile.photo);
    }

    /**
     * Subclasses return false here to move the verified mark from the title into verifiedIcon.
     */
    public boolean showsVerifiedBadge() {
        return true;
    }

    public final UserHolder<T> setActionListener(Consumer<UserProfile> listener) {
        actionListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // With a checkbox present, the tap only toggles it; the change reaches checkListener
        // through onCheckedChanged, and itemClickListener is not called.
        if (view == itemView) {
            if (checkBox != null) {
                checkBox.toggle();
            } else if (itemClickListener != null) {
                itemClickListener.accept(getItem());
            }
        } else if (actionView != null && view == actionView && actionListener != null) {
            actionListener.accept(getItem());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The comparison means checkListener hears only real changes, not a box being set to the
        // value the item already holds.
        if (getItem().checked != checked) {
            getItem().checked = checked;
            if (checkListener != null) {
                checkListener.onChecked(getItem(), checked);
            }
        }
    }
}
