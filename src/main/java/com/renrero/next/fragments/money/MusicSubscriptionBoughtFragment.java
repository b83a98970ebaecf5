/*
 * Shows a small centered dialog after a music subscription purchase and offers one button that
 * hands off to BoomHelper. show starts the fragment with an empty argument Bundle and passes a
 * tablet dialog builder (312 dp wide, 32 dp margin, rounded white background) to
 * withListenerOnTablet. onCreateView inflates the layout, makes this fragment the button's click
 * listener and picks the button label. A click goes to onClick, which opens BoomHelper and then
 * closes the dialog.
 */
package com.renrero.next.fragments.money;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.extensions.NavigationExtKt;
import com.vk.music.utils.BoomHelper;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import me.brasavel.appkit.a.AppKitFragment;

public class MusicSubscriptionBoughtFragment extends AppKitFragment implements View.OnClickListener {

    /**
     * Sizes are given in dp and converted to pixels by ViewHelper.dp before they reach the
     * builder.
     */
    public static void show(Context context) {
        NavigationExtKt.withListenerOnTablet(new NavigationBuilder(MusicSubscriptionBoughtFragment.class, new Bundle()),
                new TabletDialogActivity.Builder(FragmentDialogActivity.class)
                        .withWidth(me.brasavel.appkit.c.ViewHelper.dp(312.0F)).withMargin(me.brasavel.appkit.c.ViewHelper.dp(32.0F))
                        .withGravity(Gravity.CENTER)
                        .withBackground(R.drawable.white_rect_with_2dp_corners))
                .start(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button: {
                // The SUBSCRIPTION origin is passed with the call. finish runs only after
                // openBoom, so the dialog closes once the hand-off has been made. Clicks on any
                // other view id do nothing.
                BoomHelper.openBoom(v.getContext(), BoomHelper.From.SUBSCRIPTION);
                finish();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_music_subscription_was_bought, container, false);
        root.findViewById(R.id.button).setOnClickListener(this);
        TextView tvButton = (TextView) root.findViewById(R.id.button_text);
        // When isInstalled is false, the button keeps the text set in the layout.
        if (BoomHelper.isInstalled()) {
          tvButton.setText(R.string.music_subs_success_4);
        }
        return root;
    }

}
