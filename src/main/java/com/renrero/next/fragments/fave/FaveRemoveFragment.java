/*
 * Lists the users returned by GetUsers, page by page, in the alternate layout. Tapping a row opens
 * a confirmation dialog. On OK, a FaveRemoveUserRequest is sent for the profile's uid, with
 * progress tied to the current activity. On success the profile is taken out of the shared items
 * list, and if the fragment still has an activity, the adapter is told which row was removed and a
 * success toast is shown.
 */
package com.renrero.next.fragments.fave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.vk.api.fave.FaveRemoveUserRequest;
import com.vk.api.fave.GetUsers;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.fragments.UserProfileListFragment;

public final class FaveRemoveFragment extends UserProfileListFragment {

    public FaveRemoveFragment() {
        this.setAlternateLayout(true);
    }

    @Override
    protected final void loadPage(final int offset, final int count) {
        // The request is stored in currentRequest, and its result goes to a callback built around
        // this fragment.
        currentRequest = new GetUsers(offset, count).setCallback(new FragmentApiCallback(FaveRemoveFragment.this)).exec();
    }

    @Override
    public final void onProfileClick(final UserProfile profile) {
        new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.confirm)
                .setMessage(R.string.favorite_remove_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FaveRemoveUserRequest(profile.uid).setCallback(new ApiCallback<Boolean>() {
                            @Override
                            public final void onSuccess(Boolean success) {
                                // The index is taken before removal so that notifyItemRemoved
                                // names the row the profile held. If the fragment has no activity,
                                // the list still changes but the adapter and the toast are not
                                // touched.
                                int index = items.indexOf(profile);
                                items.remove(profile);

                                if (getActivity() != null) {
                                    getAdapter().notifyItemRemoved(index);

                                    Toast.makeText(
                                            getActivity(),
                                            com.renrero.next.R.string.favorites_remove_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).wrapProgress(getActivity()).exec();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
