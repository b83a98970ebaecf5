/*
 * Shows a confirmation dialog for sending a game request from the signed-in user to another user,
 * and sends the request when it is confirmed. fetchAndShow loads the game and the recipient, then
 * show packs them with the message and request key into arguments and launches this fragment for a
 * result. onCreate reads those arguments back, onViewCreated binds the views and button listeners,
 * and onActivityCreated fills in the texts and images. The buttons finish the host activity with
 * RESULT_OK after a successful send, or with RESULT_CANCELED.
 */
package com.renrero.next.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment;
import com.vk.dto.common.ImageSize;
import com.vk.extensions.NavigationExtKt;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.apps.AppsGetGame;
import com.renrero.next.api.apps.AppsSendGameRequest;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.ui.BadooTextView;

import me.brasavel.appkit.c.ViewHelper;

public class GameRequestFragment extends me.brasavel.appkit.a.AppKitFragment {
    private BadooTextView textTo;
    private VKImageView photoView;
    private BadooTextView fromView;
    private BadooTextView commentView;
    private VKImageView gamePhotoView;
    private BadooTextView positiveButton;
    private BadooTextView negativeButton;

    private ApiApplication application;
    private UserProfile recipientProfile;
    private String message;
    private String requestKey;

    /**
     * Loads the game and the recipient's profile by app and user id, with a progress indicator
     * over the fragment's activity; show is called only from onSuccess.
     */
    public static void fetchAndShow(final int appId, final int userId, final String message, final String requestKey, final BaseFragment fragment) {
        new AppsGetGame(appId, userId).setCallback(new ApiCallback(fragment) {
            @Override
            public final void onSuccess(Object o) {
                AppsGetGame.Result result = (AppsGetGame.Result) o;

                show(result.application, result.profile, message, requestKey, fragment);
            }
        }).wrapProgress(fragment.getActivity()).exec();
    }

    /**
     * The argument keys written here must match the ones read in onCreate.
     */
    public static void show(ApiApplication application, UserProfile profile, String message, String requestKey, BaseFragment fragment) {
        Bundle args = new Bundle();
        args.putParcelable("application", application);
        args.putParcelable("user_to", profile);
        args.putString("message", message);
        args.putString("request_key", requestKey);

        NavigationBuilder builder = new NavigationBuilder(GameRequestFragment.class, args);

        TabletDialogActivity.Builder dialogBuilder = new TabletDialogActivity.Builder(FragmentDialogActivity.class)
                .setWidth(ViewHelper.dp(360.0F))
                .setMargin(ViewHelper.dp(32.0F))
                .setGravity(Gravity.CENTER)
                .setWindowAnimations(R.style.StickerDialogAnim)
                .setBackgroundColorRes(android.R.color.white);

        // The request code is 1; the caller's result handler then sees RESULT_OK or
        // RESULT_CANCELED, as set by the buttons in onViewCreated.
        NavigationExtKt.withListenerOnTablet(builder, dialogBuilder).launchFragmentForResult(fragment, 1);
    }

    /**
     * Runs after onCreate and onViewCreated, so the argument fields and the view references are
     * both set before they are used here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The unformatted template is kept to find where the placeholder sits and how much the
        // string grows once the name is inserted.
        String template = getResources().getString(R.string.htmlgame_somebody_will_receive_notification);
        // Formatting replaces the two characters of the placeholder with the name, so the span
        // end, indexOf("%s") + formatted length - template length + 2, equals start + name length.
        // Example: a 30-character template with %s at 5 and the name "Ann Lee" (7 characters)
        // formats to 35 characters, giving an end of 5 + 35 - 30 + 2 = 12 = 5 + 7. This relies on
        // the resource holding a single %s.
        SpannableString method = new SpannableString(getResources().getString(R.string.htmlgame_somebody_will_receive_notification,
                recipientProfile.fullName));

        // Highlight the recipient's name that replaced the "%s" placeholder
        method.setSpan(new ForegroundColorSpan(0xFF2E3033), template.indexOf("%s"),
                template.indexOf("%s") + method.length() - template.length() + 2, 0);

        textTo.setText(method);

        // The sender row shows the signed-in user from AuthManager, not anyone passed in the
        // arguments.
        photoView.load(AuthManager.getCurrentUser().getPhoto());
        fromView.setText(AuthManager.getCurrentUser().getName());

        commentView.setText(message);

        // The icon is optional; an image loads only when an icon exists and the size picked for
        // that width has a non-empty URL.
        if (application.icon != null) {
            ImageSize image = application.icon.getImageByWidth(ViewHelper.dp(36.0F));

            if (!TextUtils.isEmpty(image.getUrl()))
                gamePhotoView.load(image.getUrl());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = getArguments().getParcelable("application");
        recipientProfile = getArguments().getParcelable("user_to");
        message = getArguments().getString("message");
        requestKey = getArguments().getString("request_key");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.htmlgame_request, container, false);
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references keeps a destroyed view hierarchy from being retained;
        // onViewCreated looks them up again for a new view.
        super.onDestroyView();

        textTo = null;
        photoView = null;
        fromView = null;
        commentView = null;
        gamePhotoView = null;
        positiveButton = null;
        negativeButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textTo = view.findViewById(R.id.tv_game_to);
        photoView = view.findViewById(R.id.photo);
        fromView = view.findViewById(R.id.tv_game_from);
        commentView = view.findViewById(R.id.tv_game_comment);
        gamePhotoView = view.findViewById(R.id.iv_game_photo);
        positiveButton = view.findViewById(R.id.positive);
        negativeButton = view.findViewById(R.id.negative);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppsSendGameRequest.create(application.id, recipientProfile.uid, message, requestKey).setCallback(new ApiCallback(GameRequestFragment.this) {
                    @Override
                    public void onSuccess(Object o) {
                        // The activity can be gone by the time the response arrives, so the result
                        // is set only while the fragment is still attached.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }).wrapProgress(getActivity()).exec();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining sets RESULT_CANCELED and closes the host activity without sending
                // anything.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
    }
}
