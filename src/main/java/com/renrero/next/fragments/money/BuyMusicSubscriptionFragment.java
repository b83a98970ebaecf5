/*
 * Shows a dialog that sells a music subscription and runs the purchase. Each public show method
 * passes a purchase-type number to showOfType, which stores it under "type" in the arguments,
 * reports its source string to PlaybackTracker and opens this fragment inside a
 * FragmentDialogActivity. When the buy button hands over a Subscription through invoke, the same
 * source string is dispatched again and the purchase goes to PurchaseHelper. The helper is
 * registered in onAttach and unregistered in onDetach, so it only receives activity results while
 * the fragment is attached. A successful purchase opens MusicSubscriptionBoughtFragment and closes
 * this one.
 */
package com.renrero.next.fragments.money;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.Screen;
import com.vk.music.playback.PlaybackTracker;
import com.vk.music.subscription.button.BuyMusicSubscriptionButton;
import com.vk.music.utils.MusicPromoUtils;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.ViewUtils;
import com.renrero.next.data.PurchasesManager;
import com.renrero.next.data.Subscription;
import kotlin.jvm.functions.Function1;
import me.brasavel.appkit.a.AppKitFragment;

public class BuyMusicSubscriptionFragment extends AppKitFragment implements
        View.OnClickListener, PurchasesManager.PurchaseCallback,
        Function1 {

    // True while an instance of this fragment exists (between onCreate and onDestroy).
    private static boolean sShown;

    /**
     * Created with the fragment, so one helper serves every purchase made from this instance.
     */
    private final PurchaseHelper<Subscription> purchaseHelper = new PurchaseHelper<>();
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private BuyMusicSubscriptionButton subscriptionButton;


    public static void showCache(Context context) {
        showOfType(context, 3);
    }

    /**
     * The type travels in the arguments so invoke can rebuild the same source string later, e.g.
     * showCache passes 3, giving "purchase_cache" both here and at purchase time.
     */
    private static void showOfType(Context context, int purchaseType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", purchaseType);
        PlaybackTracker.dispatchSource(getPurchaseSource(purchaseType));
        new NavigationBuilder(BuyMusicSubscriptionFragment.class, bundle).withTarget(new TabletDialogActivity.Builder(FragmentDialogActivity.class)
                .setWidth(Screen.dp(312))
                .setMargin(Screen.dp(32))
                .setGravity(17)
                .setBackground(R.drawable.white_rect_with_2dp_corners))
                .start(context);
    }

    public static void showBackground(Context context) {
        showOfType(context, 0);
    }

    public static boolean isShown() {
        return sShown;
    }

    public static void showAudio(Context context) {
        showOfType(context, 2);
    }

    /**
     * Numbers other than 1–4, including 0, all map to "purchase_background".
     */
    private static String getPurchaseSource(int purchaseType) {
        String source;
        switch (purchaseType) {
            case 1:
                source = "purchase_restricted";
                break;
            case 2:
                source = "purchase_audio";
                break;
            case 3:
                source = "purchase_cache";
                break;
            case 4:
                source = "purchase_link";
                break;
            default:
                source = "purchase_background";
                break;
        }
        return source;
    }

    public static void showRestricted(Context context) {
        showOfType(context, 1);
    }

    public static void showLink(Context context) {
        showOfType(context, 4);
    }

    @Override
    public final Object invoke(Object obj) {
        Subscription subscription = (Subscription) obj;
        Bundle arguments = getArguments();
        PlaybackTracker.dispatchState(getPurchaseSource(arguments != null ? arguments.getInt("type", 0) : 0));
        purchaseHelper.purchase(this, subscription, this);
        return null;
    }

    @Override
    public final void onPurchaseFailed(Object obj) {
    }

    @Override
    public final void onPurchaseSucceeded(Object obj) {
        // If the result arrives after the fragment has lost its activity, neither the bought
        // screen nor finish runs.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MusicSubscriptionBoughtFragment.show(activity);
            finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        purchaseHelper.register(context);
    }

    @Override
    public void onClick(View v) {
        // The listener is only set on close_btn, but the id check keeps other views from closing
        // the dialog.
        if (v.getId() == R.id.close_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sShown = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_buy_music_subscription, container, false);

        view.findViewById(R.id.close_btn).setOnClickListener(this);
        View mImgCloseButton = view.findViewById(R.id.close_btn_img);
        // The close icon is drawn in gray by wrapping it in a TintedDrawable instead of using its
        // own colors.
        Drawable icon = ViewUtils.getDrawable(inflater.getContext(), R.drawable.ic_cancel);
        int iconColor = inflater.getContext().getResources().getColor(R.color.gray);
        mImgCloseButton.setBackground(new TintedDrawable(icon, iconColor));

        TextView musicPromoCacheText = (TextView) view.findViewById(R.id.music_promo_cache_text);
        // Places the promo logo drawable inside the cache text.
        MusicPromoUtils.insertLogo(musicPromoCacheText, R.drawable.ic_music_promo_boom_logo);

        subscriptionButton = (BuyMusicSubscriptionButton) view.findViewById(R.id.buy_music_subscription_btn);
        subscriptionButton.setOnBuySubscriptionClickedListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sShown = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptionButton = null;
    }

    @Override
    public void onDetach() {
        // Uses the activity that onAttach registered with; when getActivity() gives something that
        // is not a NavigationHost, including null, this does nothing.
        purchaseHelper.unregister(getActivity());
        super.onDetach();
    }
}
