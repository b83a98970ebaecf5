/*
 * Shows a group's links to an admin and lets the admin open, add, edit and delete them, using the
 * group id from the "id" argument. showEditLinkDialog serves both add and edit, and reports back
 * through AddLinkCallback and EditLinkCallback; deletion goes through a confirmation dialog and
 * DeleteConfirmListener. These callbacks change items and call updateList. Add and delete also set
 * linksChanged, which makes onDestroy broadcast a profile reload.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vk.common.links.LinkHandler;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.groups.AddLinkRequest;
import com.renrero.next.api.groups.GroupLinksRequest;
import com.renrero.next.api.groups.GroupsEditLink;
import com.renrero.next.ui.holder.UserHolder;

import java.util.List;

public class GroupLinksFragment extends GroupAdminListFragment{

    /**
     * Row holder on the groupadmin_user_item_edit layout; bind keeps the base binding but hides
     * actionView.
     */
    private static final class UserItemEditHolder extends GroupAdminListFragment.GroupAdminItemHolder<UserProfile> {
        protected UserItemEditHolder(final GroupAdminListFragment fragment, final ViewGroup root){
            super(fragment, root, R.layout.groupadmin_user_item_edit);
        }

        @Override
        public final void bind(final UserProfile item) {
            super.bind(item);

            this.actionView.setVisibility(View.GONE);
        }
    }

    /**
     * Set only by the add and delete callbacks; onDestroy reads it to decide whether to broadcast.
     */
    boolean linksChanged=false;

    @Override
    protected final void loadData(int ofs, int count){
        new GroupLinksRequest(getArguments().getInt("id")).setCallback(new ApiCallback<List<UserProfile>>(this) {
            @Override
            public final void onSuccess(final List<UserProfile> result) {
                GroupLinksFragment.this.onDataLoaded(result, false);
            }
        }).exec();
    }

    @Override
    protected final UserHolder<UserProfile> createItemHolder(final ViewGroup parent) {
        return new UserItemEditHolder(this, parent);
    }

    @Override
    public final void onItemClick(final UserProfile item) {

            LinkHandler.openLink(getActivity(), item.url);
        }



    /**
     * A null profile gives an empty add form. A profile with edit false gives an add form filled
     * with its url and name, as on an AddLinkCallback retry. With edit true the address is locked
     * and the text to change is shown. The positive button sends AddLinkRequest when edit is false
     * and GroupsEditLink otherwise.
     */
    void showEditLinkDialog(final UserProfile profile, final boolean edit){
        final View view = View.inflate(getActivity(), R.layout.edit_link, null);
        if(profile!=null) {
            // Editing cannot change the address, because GroupsEditLink sends only the new text.
            view.findViewById(R.id.address).setEnabled(!edit);
            ((TextView) view.findViewById(R.id.address)).setText(profile.url);
            // For type 1 the editable field holds name and subtitle shows description; for other
            // types it holds description and name appears as title. EditLinkCallback writes back
            // to the same field by type.
            if(!edit)
                ((TextView) view.findViewById(R.id.description)).setText(profile.name);
            else if(profile.type==1) {
                ((TextView) view.findViewById(R.id.description)).setText(profile.name);
                ((TextView) view.findViewById(R.id.subtitle)).setText(profile.description);
                view.findViewById(R.id.title).setVisibility(View.GONE);
            }else{
                ((TextView) view.findViewById(R.id.description)).setText(profile.description);
                ((TextView) view.findViewById(R.id.title)).setText(profile.name);
                view.findViewById(R.id.subtitle).setVisibility(View.GONE);
            }
        }
        // The add form uses neither title nor subtitle, so both are hidden whether or not a
        // profile was given.
        if(!edit){
            view.findViewById(R.id.title).setVisibility(View.GONE);
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }
        new TooltipDialog.TooltipBuilder(getActivity())
                .setTitle(edit ? R.string.edit_link : R.string.add_link)
                .setView(view)
                .setPositiveButton(profile != null ? R.string.save : R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if(!edit){
                            String url=((TextView)view.findViewById(R.id.address)).getText().toString();
                            // links without a scheme are treated as http
                            if(!url.startsWith("http://") && !url.startsWith("https://"))
                                url="http://"+url;
                            new AddLinkRequest(getArguments().getInt("id"), url, ((TextView)view.findViewById(R.id.description)).getText().toString())
                                    .setCallback(new AddLinkCallback(GroupLinksFragment.this, getActivity(), url, ((TextView)view.findViewById(R.id.description)).getText().toString()))
                                    .wrapProgress(getActivity())
                                    .exec();
                            // The return keeps the add path from falling through to the edit
                            // request below.
                            return;
                        }
                        // The callback gets the same description text and applies it to the
                        // profile once the request finishes.
                        new GroupsEditLink(getArguments().getInt("id"), profile.id, ((TextView)view.findViewById(R.id.description)).getText().toString())
                                .setCallback(new EditLinkCallback(GroupLinksFragment.this, getActivity(), profile, ((TextView)view.findViewById(R.id.description)).getText().toString()))
                                .wrapProgress(getActivity())
                                .exec();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without setHasOptionsMenu, onCreateOptionsMenu would not be called and the add action
        // would not appear.
        setHasOptionsMenu(true);
        setTitle(R.string.group_links);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.add){
            showEditLinkDialog(null, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public final void onItemMenuClick(final View view, final UserProfile profile) {
        PopupMenu menu=new PopupMenu(getActivity(), view);
        // Ids 0 and 1 are the values the switch below dispatches on.
        menu.getMenu().add(0, 0, 0, R.string.edit);
        menu.getMenu().add(0, 1, 0, R.string.delete);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        showEditLinkDialog(profile, true);
                        break;
                    case 1:
                        // Deletion needs confirmation; only the yes button runs
                        // DeleteConfirmListener.
                        new TooltipDialog.TooltipBuilder(getActivity())
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.group_delete_link_confirm)
                                .setPositiveButton(R.string.yes, new DeleteConfirmListener(GroupLinksFragment.this, profile))
                                .setNegativeButton(R.string.no, null)
                                .show();
                        break;
                }
                // Returns true for any item id, so every click counts as handled.
                return true;
            }
        });
        menu.show();
    }

    /**
     * The broadcast is sent only after a successful add or delete, and only to receivers holding
     * the data permission, asking them to reload the profile.
     */
    @Override
    public void onDestroy() {
        // the group's owner id is the negated group id
        if(linksChanged)
            AppContextHolder.context.sendBroadcast(new Intent("com.vkontakte.android.RELOAD_PROFILE").putExtra("id", -getArguments().getInt("id")), "com.renrero.next.permission.ACCESS_DATA");
        super.onDestroy();
    }
}
