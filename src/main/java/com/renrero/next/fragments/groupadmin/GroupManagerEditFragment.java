/*
 * Builds its screen in code: the person's name, one radio button per manager role and a save
 * button, plus a remove button for current managers who are not the creator. Save and remove both
 * call save, which sends the chosen role through GroupsEditManager. On success it sends a local
 * broadcast saying whether the person was added, changed or removed, carrying the updated profile,
 * and then closes the activity.
 */
package com.renrero.next.fragments.groupadmin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.AppContextHolder;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.groups.GroupsEditManager;
import com.renrero.next.data.GroupBroadcasts;

/**
 * Makes a person a manager of a community ("id") or changes or takes away their role. The person
 * comes as "profile"; one who is a manager already has a "role" in its extra. The managers list
 * hears of each change through GroupBroadcasts.
 */
public class GroupManagerEditFragment extends BaseFragment {
    /**
     * ROLES and TITLES are parallel arrays, and roleButtons uses the same index: index 1, for
     * example, pairs the role value "editor" with the label group_level_editor and the second
     * radio button.
     */
    private static final String[] ROLES = {"moderator", "editor", "administrator"};
    private static final int[] TITLES = {R.string.group_level_moderator, R.string.group_level_editor, R.string.group_level_admin};

    /**
     * onCreateView fills this with one button per role, and the save listener reads it back.
     */
    private final RadioButton[] roleButtons = new RadioButton[ROLES.length];

    /**
     * The args must hold the "profile" parcelable and the int "id", because getProfile and save
     * read them without checks.
     */
    public static void open(Bundle args, Activity activity) {
        new NavigationBuilder(GroupManagerEditFragment.class, args).start(activity);
    }

    private UserProfile getProfile() {
        return getArguments().getParcelable("profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(inflater.getContext());
        name.setText(getProfile().fullName);
        layout.addView(name);
        RadioGroup roles = new RadioGroup(inflater.getContext());
        // This is null for a person who is not a manager yet, and it is the same value save later
        // reads to tell an addition from a change.
        String role = getProfile().extra.getString("role");
        for (int i = 0; i < ROLES.length; i++) {
            roleButtons[i] = new RadioButton(inflater.getContext());
            roleButtons[i].setId(View.generateViewId());
            roleButtons[i].setText(TITLES[i]);
            roles.addView(roleButtons[i]);
            // A new manager starts as a moderator, the lowest role.
            if (ROLES[i].equals(role) || (i == 0 && role == null)) roles.check(roleButtons[i].getId());
        }
        layout.addView(roles);
        Button save = new Button(inflater.getContext());
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RadioGroup keeps at most one button checked, so this calls save at most
                // once. A "creator" role matches no entry of ROLES, so no button starts checked
                // and nothing is saved until one is picked.
                for (int i = 0; i < ROLES.length; i++) {
                    if (roleButtons[i].isChecked()) save(ROLES[i], TITLES[i]);
                }
            }
        });
        layout.addView(save);
        // A person with no role yet, or the creator, gets no remove button.
        if (role != null && !"creator".equals(role)) {
            Button remove = new Button(inflater.getContext());
            remove.setText(R.string.group_manager_remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal passes an empty role with title 0; save reads the title only on the
                    // non-empty path.
                    save("", 0);
                }
            });
            layout.addView(remove);
        }
        return layout;
    }

    /**
     * An empty role takes the person off the managers.
     */
    private void save(final String role, final int title) {
        final int groupId = getArguments().getInt("id");
        final UserProfile profile = getProfile();
        new GroupsEditManager(groupId, profile.uid, role, false, null).setCallback(new ApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean result) {
                Intent intent = new Intent().putExtra("group_id", groupId);
                // The removal broadcast carries only the user id, since the profile is not updated
                // here.
                if (role.isEmpty()) {
                    intent.setAction(GroupBroadcasts.ACTION_MANAGER_REMOVED).putExtra("user_id", profile.uid);
                } else {
                    // The old role is read before the next line overwrites it. In the other order
                    // every save would be reported as a change.
                    intent.setAction(profile.extra.getString("role") == null ? GroupBroadcasts.ACTION_MANAGER_ADDED : GroupBroadcasts.ACTION_MANAGER_CHANGED);
                    profile.extra.putString("role", role);
                    // The profile's info becomes the new role's label, so receivers get the
                    // profile as it now stands.
                    profile.info = getString(title);
                    intent.putExtra("profile", profile);
                }
                LocalBroadcastManager.getInstance(AppContextHolder.context).sendBroadcast(intent);
                // The activity may already be gone when the reply arrives; then the broadcast is
                // still sent and nothing is finished.
                if (getActivity() != null) getActivity().finish();
            }
        }).exec();
    }
}
