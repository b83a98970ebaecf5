/*
 * Shows the settings screen for one chat dialog and hands the list UI to a ChatSettingsPresenter
 * built from the shared ImEngine and UiProvider. The dialog id comes from the arguments written by
 * ChatSettingsBuilder, and onCreate rejects a missing or zero id. Each lifecycle callback is
 * forwarded to the presenter, so the presenter must exist from onCreateView until onDestroy clears
 * it. The presenter reports user actions through ChatSettingsCallbacks. These actions either
 * launch pickers, whose results return in onActivityResult sorted by request code, or switch the
 * toolbar's done menu on and off for title editing.
 */
package com.renrero.next.fragments.messages.chatsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment2;
import com.vk.im.engine.ImEngine;
import com.renrero.next.im.ImEngineHolder;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.engine.models.dialogs.DialogMembersList;
import com.vk.im.ui.components.chat_settings.ChatSettingsCallback;
import com.vk.im.ui.components.chat_settings.ChatSettingsPresenter;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;
import com.vk.im.ui.themes.ImThemes;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.Navigator;
import com.vk.navigation.NavigatorFactory;
import com.vk.navigation.host.NavigationHost;
import com.renrero.next.ImagePickerActivity;
import com.renrero.next.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingsFragment extends BaseFragment2 implements NavigationHost {


    /**
     * Set in onCreateView; setDoneMode checks it for null because presenter events may arrive
     * before any view exists.
     */
    private Toolbar toolbar;

    private int dialogId;
    /**
     * Created once in the first onCreateView and kept across view recreation until onDestroy nulls
     * it.
     */
    private ChatSettingsPresenter chatSettings;

    private final ImEngine engine = ImEngineHolder.getEngine();
    private final UiProvider chatUi = UiProviders.get();

    public final int getNavigationMode(){
        return 3;
    }

    /**
     * Tracks whether the done menu is shown, so repeated calls never inflate it twice.
     */
    private boolean editing = false;
    /**
     * Holds the latest edited title; the done click sends whatever is stored here at click time.
     */
    private String enteredTitle = "";
    public final void setDoneMode(boolean needed, String title) {
        // Stored even when the mode is unchanged. For example, typing "A" then "AB" inflates the
        // menu once, but the done click sends "AB".
        enteredTitle = title;
        if (editing == needed) {
            return;
        }
        editing = needed;
        // Before onCreateView sets the toolbar, only the flag and title are recorded and the menu
        // is left untouched.
        if (toolbar == null) {
            return;
        }
        if (needed) {
            toolbar.inflateMenu(com.renrero.next.R.menu.vkim_menu_done);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    chatSettings.changeTitle(enteredTitle);
                    return true;
                }
            });
        } else {
            // Removes the done item; on cancel the caller also resets enteredTitle to "".
            toolbar.getMenu().clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for both request codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case AVATAR_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The image picker returns the chosen file path in the "file" extra.
                    final String path = data.getStringExtra("file");
                    chatSettings.setAvatar(path);
                }
                break;
            }

            case ADD_MEMBERS_REQUEST_CODE: {
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // The friends picker returns the selected profiles in "result"; a null or empty
                // list leaves the members unchanged.
                final List<UserProfile> users = data.getParcelableArrayListExtra("result");
                if (users == null || users.isEmpty()) {
                    break;
                }
                final List<Member> members = new ArrayList<>();
                for (final UserProfile profile : users) {
                    // Profiles with uid 0 are skipped. If every uid is 0, addMembers still runs
                    // with an empty list.
                    if (profile.uid != 0) {
                        members.add(new Member(MemberType.USER, profile.uid));
                    }
                }
                chatSettings.addMembers(members);
                break;
            }
            default: {
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        chatSettings.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A default of 0 marks a missing argument, so a dialog id of 0 cannot be used.
        dialogId = getArguments().getInt("dialog_id", 0);
        if (dialogId == 0) {
            throw new IllegalArgumentException("dialog_id is not defined");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View frame = inflater.inflate(
                com.renrero.next.R.layout.vkim_fragment, container, false
        );
        toolbar = frame.findViewById(com.renrero.next.R.id.im_toolbar);
        // The presenter outlives onDestroyView, so a recreated view reuses the existing instance
        // and its state.
        if (chatSettings == null) {
            chatSettings = new ChatSettingsPresenter(inflater.getContext(), engine, chatUi);
        }
        // Set on every view creation; only onDestroy clears it.
        chatSettings.setCallback(new ChatSettingsCallbacks());
        chatSettings.setDialogId(dialogId);
        final View chatView = chatSettings.createView(inflater.getContext(), container, savedInstanceState);
        final ViewGroup container2 = frame.findViewById(com.renrero.next.R.id.vkim_list_container);
        container2.addView(chatView);
        // Applies the current configuration right away, since onConfigurationChanged only fires on
        // later changes.
        chatSettings.onConfigurationChanged(getResources().getConfiguration());
        return frame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is detached before destroy so no presenter event reaches this fragment
        // afterwards.
        chatSettings.setCallback(null);
        chatSettings.destroy();
        // After this, any forwarded lifecycle call would fail on null, so onDestroy must be the
        // last one.
        chatSettings = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down only the views; the presenter itself is kept for the next onCreateView.
        chatSettings.destroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        chatSettings.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        chatSettings.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        chatSettings.stop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on the toolbar that onCreateView found in the inflated frame.
        toolbar.setTitle(com.renrero.next.R.string.conversation);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so the presenter's view exists when its state is restored.
        chatSettings.restoreState(savedInstanceState);
    }

    public static final class ChatSettingsBuilder extends NavigationBuilder {

        public ChatSettingsBuilder() {
            super(ChatSettingsFragment.class);
            // Applies the messaging theme to the fragment being opened.
            withTheme(ImThemes.Companion.getTheme());
        }

        public final ChatSettingsBuilder setDialogId(final int dialogId) {
            // The key must match the one onCreate reads.
            args.putInt("dialog_id", dialogId);
            return this;
        }
    }

    /**
     * Both avatar flows share this code; onActivityResult separates avatar results from member
     * results by these two values.
     */
    private static final int AVATAR_REQUEST_CODE = 38919;
    private static final int ADD_MEMBERS_REQUEST_CODE = 38920;

    private final class ChatSettingsCallbacks implements ChatSettingsCallback {

        @Override
        public final void onAvatarPickClick() {
            // The pick and change flows differ only in the mode passed to the picker; both results
            // come back under AVATAR_REQUEST_CODE.
            ImagePickerActivity.builder()
                    .setSingleMode(true)
                    .setMode(0)
                    .startForResult(ChatSettingsFragment.this, AVATAR_REQUEST_CODE);
        }

        @Override
        public final void onAddMembersClick(@NonNull final DialogMembersList members) {
            // Collects the ids of user-type members for the friends picker; members of any other
            // type are left out.
            final List<Integer> memberIds = new ArrayList<>(members.getSize());
            for (final DialogMember member : members) {
                switch (member.getType()) {
                    case USER: {
                        memberIds.add(member.getMemberId());
                        break;
                    }
                    default: {
                    }
                }
            }
            final Navigator navigator = NavigatorFactory.create(ChatSettingsFragment.this);
            final UiProvider chatUi = UiProviders.get();
            // The selection comes back through onActivityResult under ADD_MEMBERS_REQUEST_CODE.
            chatUi.getRouter().openFriendsPicker(navigator, memberIds, true, ADD_MEMBERS_REQUEST_CODE);
        }

        @Override
        public final void onTitleChanged(@NonNull String title) {
            // Each title edit switches on done mode and refreshes the stored title.
            setDoneMode(true, title);
        }

        @Override
        public final void onAvatarChangeClick() {
            ImagePickerActivity.builder()
                    .setSingleMode(true)
                    .setMode(1)
                    .startForResult(ChatSettingsFragment.this, AVATAR_REQUEST_CODE);
        }

        @Override
        public final void onTitleEditCancelled() {
            // Cancelling hides the done menu and resets the stored title.
            setDoneMode(false, "");
        }
    }
}
