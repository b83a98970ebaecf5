/*
 * Shows a dialog that tells the user playback was paused (type 0) or that a track is exclusive
 * (type 1). The static entry points pack the title, text and icon resources, the type and a track
 * id into arguments, then launch the fragment as a tablet-style dialog. onCreateView reads these
 * arguments back, reports to PlaybackTracker according to the type and fills the views. onClick
 * opens the matching purchase screen. The static shown flag, with ownsShown, keeps at most one
 * dialog on screen: it is set in onResume and cleared in onDestroy.
 */
package com.renrero.next.fragments.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.Screen;
import com.vk.music.playback.PlaybackTracker;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.ViewUtils;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import me.brasavel.appkit.a.AppKitFragment;

public class MusicWasPausedFragment extends AppKitFragment implements View.OnClickListener {

    /**
     * Shared by every instance: set by the instance on screen and cleared when it is destroyed,
     * so showDialog launches nothing while a dialog is already on screen.
     */
    private static boolean shown;

    /**
     * True for the instance that set shown, so only it clears the flag or may resume again.
     */
    private boolean ownsShown;

    /**
     * Returns def when the fragment has no arguments or the key is absent. The defaults used by
     * callers (type 0, pause title, text and icon) match what show passes, so a fragment without
     * arguments behaves like the pause dialog.
     */
    private int getIntArgument(String key, int def) {
        Bundle args = getArguments();
        return args == null ? def : args.getInt(key, def);
    }

    /**
     * The empty track id is never read for type 0, because onCreateView reads track_id only for
     * type 1.
     */
    public static void show(Context context, Activity activity) {
        showDialog(context, activity,
                R.string.music_pause_alert_title,
                R.string.music_pause_alert_text,
                R.drawable.ic_pensive_face_80,
                0,
                "");
    }

    private static void showDialog(Context context, Activity activity, @StringRes int title,
                                   @StringRes int text, @DrawableRes int icon, int type,
                                   String trackId) {
        Bundle args = new Bundle();
        // These keys must match the names read through getIntArgument and getString in
        // onCreateView and onClick.
        args.putInt("title_res", title);
        args.putInt("text_res", text);
        args.putInt("icon_res", icon);
        args.putInt("type", type);
        args.putString("track_id", trackId);
        NavigationBuilder navigationBuilder = new NavigationBuilder(MusicWasPausedFragment.class, args)
                .withTarget(new TabletDialogActivity.Builder(FragmentDialogActivity.class)
                        .withWidth(Screen.dp(312)).withMargin(Screen.dp(32)).withGravity(Gravity.CENTER)
                        .withBackground(R.drawable.white_rect_with_2dp_corners));
        // shown becomes true only in onResume, so two calls made before the first dialog resumes
        // both launch. onResume then finishes the second one.
        if (!shown) {
            if (activity != null) {
                navigationBuilder.start(activity);
            } else {
                // Without an Activity, the start comes from a plain Context, which Android
                // requires to carry FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags the
                // builder put on the intent.
                Intent intent = navigationBuilder.createIntent(context);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public static void showForTrack(Context context, Activity activity, MusicTrack track) {
        // String.valueOf turns whatever getTrackId returns into the track_id string that type 1
        // later sends to PlaybackTracker.
        showForTrackId(context, activity, String.valueOf(track.getTrackId()));
    }

    public static void showForPlayer(Context context, Activity activity, PlayerRefer trackRefer){
        showForTrackId(context, activity, String.valueOf(trackRefer.getTrackId()));
    }

    private static void showForTrackId(Context context, Activity activity, String trackId) {
        showDialog(context, activity,
                R.string.music_exuclusive_alert_title,
                R.string.music_exuclusive_alert_text,
                R.drawable.ic_promo_library,
                1,
                trackId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_more: {
                // A type other than 0 or 1 opens no purchase screen, but the dialog still
                // finishes.
                switch (getIntArgument("type", 0)) {
                    case 0: {
                        BuyMusicSubscriptionFragment.showBackground(v.getContext());
                        break;
                    }
                    case 1: {
                        BuyMusicSubscriptionFragment.showRestricted(v.getContext());
                        break;
                    }
                }
                finish();
                break;
            }
            case R.id.close_btn: {
                finish();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_music_was_paused, container, false);
        // Type 0 dispatches a false flag. Type 1 reports a source change for the stored track id.
        // Any other type skips tracking.
        switch (getIntArgument("type", 0)){
            case 0:{
                PlaybackTracker.dispatchFlag(false);
                break;
            }
            case 1:{
                Bundle args = getArguments();
                // Falls back to an empty id when the arguments are missing.
                String trackId = (args != null) ? args.getString("track_id", "") : "";
                PlaybackTracker.dispatchSourceChanged(trackId, false);
                break;
            }
        }
        ((TextView) root.findViewById(R.id.title)).setText(
                getIntArgument("title_res", R.string.music_pause_alert_title));
        ((TextView) root.findViewById(R.id.text)).setText(
                getIntArgument("text_res", R.string.music_pause_alert_text));
        ((ImageView) root.findViewById(R.id.icon)).setImageResource(
                getIntArgument("icon_res", R.drawable.ic_pensive_face_80));

        // The click is taken on the close_btn container. The cancel icon is drawn as a gray-tinted
        // background of the separate close_btn_img view.
        root.findViewById(R.id.close_btn).setOnClickListener(this);
        View closeBtnImg = root.findViewById(R.id.close_btn_img);
        Drawable drawable = ViewUtils.getDrawable(inflater.getContext(), R.drawable.ic_cancel);
        int color = inflater.getContext().getResources().getColor(R.color.gray);
        closeBtnImg.setBackground(new TintedDrawable(drawable, color));

        root.findViewById(R.id.button_more).setOnClickListener(this);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the owner resets the flag, so a duplicate that finished itself in onResume cannot
        // clear it while the first dialog is still shown.
        if (ownsShown) {
            shown = false;
            ownsShown = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one instance may be visible; a second one closes itself
        if (shown && !ownsShown) {
            finish();
            return;
        }
        // Claiming ownership here lets this instance pass the check on later resumes and clear the
        // flag in onDestroy.
        shown = true;
        ownsShown = true;
    }

}
