/*
 * Inflates the edit form and keeps its two name fields in members. It starts the profile fetch
 * before returning the view, and the fetch's callback fills those fields. The save button sends
 * whatever text the fields hold at that moment. The save request runs behind a progress indicator
 * on the activity, and finishWithResult is called only from its success callback.
 */
package com.renrero.next.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.account.AccountGetProfileInfo;
import com.renrero.next.api.account.AccountSaveProfileInfo;

/**
 * The signed-in user's own profile editor: the first and last name, loaded from the server and
 * saved back. Once saved it closes with RESULT_OK, and the profile that opened it reloads.
 */
public class EditProfileFragment extends BaseFragment {
    private TextView firstName;
    private TextView lastName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile, container, false);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(R.string.edit);
        firstName = view.findViewById(R.id.edit_profile_first_name);
        lastName = view.findViewById(R.id.edit_profile_last_name);
        view.findViewById(R.id.edit_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Both fields are assigned above before this request starts, so the callback can always
        // write into them.
        new AccountGetProfileInfo().setCallback(new ApiCallback<UserProfile>(this) {
            @Override
            public void onSuccess(UserProfile profile) {
                firstName.setText(profile.firstName);
                lastName.setText(profile.lastName);
            }
        }).exec();
        return view;
    }

    private void save() {
        // Sends the fields' current text even if the fetch has not filled them yet. The Boolean
        // answer is not checked, so any success closes the screen.
        new AccountSaveProfileInfo(firstName.getText().toString(), lastName.getText().toString()).setCallback(new ApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean changed) {
                finishWithResult(Activity.RESULT_OK);
            }
        }).wrapProgress(getActivity()).exec();
    }
}
