/*
 * Shows a simple alert dialog inside its own dialog-styled activity and finishes that activity
 * once the alert goes away. Builder collects the icon, title, message and button labels, parcels
 * itself into the arguments under "Builder", and show() starts the given fragment class in a
 * FragmentDialogActivity that is 312 dp wide with a 32 dp margin and centred. When the fragment's
 * view is created, showDialog reads the Builder back and opens an AlertDialog; without it the
 * activity finishes at once. onDestroyView detaches and drops the dialog so a rebuilt view shows a
 * fresh one.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;

import me.brasavel.appkit.a.AppKitFragment;
import me.brasavel.appkit.c.ViewHelper;

public class VKAlertFragment extends AppKitFragment {

    /**
     * The dialog now showing, or null once the view is destroyed.
     */
    private AlertDialog dialog;

    protected void showDialog(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Builder builder = arguments.getParcelable("Builder");
            if (builder != null) {
                dialog = new AlertDialog.Builder(getContext())
                        .setIcon(builder.iconRes)
                        .setTitle(builder.title)
                        .setMessage(builder.message)

                        .setOnDismissListener(
                                new DialogInterface.OnDismissListener() {

                                    @Override
                                    public final void onDismiss(DialogInterface dialog) {
                                        // Any dismissal, whether by either button, back or an
                                        // outside tap, finishes the host activity.
                                        VKAlertFragment.this.getActivity().finish();
                                    }
                                })

                        .setPositiveButton(
                                builder.positiveButton,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // The positive button also dismisses the dialog, so the
                                        // dismiss listener finishes the activity as well.
                                        VKAlertFragment.this.closeAlert();
                                    }
                                })
                        .setNegativeButton(builder.negativeButton, null)
                        .show();

                return;
            }
        }
        // With no arguments or no Builder there is nothing to show, so the host activity is
        // closed.
        getActivity().finish();
    }

    /**
     * Runs on the positive button; a subclass can override it to act on the choice, and the
     * default finishes the activity.
     */
    protected void closeAlert() {
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        if (dialog != null) {
            // The view is going away (for example on rotation), so the dialog closes without
            // finishing the activity; a new one is shown when the view is created again.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            // Cleared so a later onDestroyView does not dismiss the same dialog again.
            dialog = null;
        }
        super.onDestroyView();
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, Bundle bundle) {
        // An empty placeholder, since the alert shows in its own window.
        return new FrameLayout(getContext());
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        showDialog(view);
    }

    public static class Builder
            implements android.os.Parcelable {

        /**
         * Rebuilds a Builder from a parcel, as when the arguments bundle is restored.
         */
        public static final android.os.Parcelable.Creator<com.renrero.next.fragments.VKAlertFragment.Builder> CREATOR = new Parcelable.Creator() {

            @Override
            public final Object createFromParcel(Parcel parcel) {
                return new Builder(parcel);
            }

            @Override
            public final Object[] newArray(int size) {
                return new Builder[size];
            }
        };
        int iconRes;
        String title;
        String message;
        String positiveButton;
        String negativeButton;

        public Builder() {
        }

        /**
         * Reads fields in the order writeToParcel writes them, an int then four strings, so both
         * must change together.
         */
        public Builder(Parcel parcel) {
            iconRes = parcel.readInt();
            title = parcel.readString();
            message = parcel.readString();
            positiveButton = parcel.readString();
            negativeButton = parcel.readString();
        }

        public final Builder setIcon(@DrawableRes int icon) {
            iconRes = icon;
            return this;
        }

        public final Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final void show(Context context, Class<? extends BaseFragment2> fragmentClass, @StyleRes int theme) {
            Bundle bundle = new Bundle();
            // The key must match the one showDialog reads.
            bundle.putParcelable("Builder", this);
            // The theme goes to the dialog activity, and the dp sizes convert to pixels at the
            // current density.
            new NavigationBuilder(fragmentClass, bundle)
                    .withTarget(new TabletDialogActivity.Builder(FragmentDialogActivity.class)
                            .setWidth(ViewHelper.dp(312.0F))
                            .setMargin(ViewHelper.dp(32.0F))
                            .setGravity(Gravity.CENTER)
                            .setBackground(R.drawable.white_rect_with_2dp_corners)
                            .setTheme(theme))
                    .start(context);
        }

        public final Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public final Builder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public final Builder setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(iconRes);
            parcel.writeString(title);
            parcel.writeString(message);
            parcel.writeString(positiveButton);
            parcel.writeString(negativeButton);
        }
    }
}
