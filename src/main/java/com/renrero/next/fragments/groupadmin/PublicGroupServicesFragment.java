/*
 * Edits which of nine services of a public page are switched on, with one checkbox per service in
 * a fixed layout. onCreateContentView inflates that layout and keeps it in servicesView.
 * doLoadData fetches the settings and checks each box whose setting equals 1. Saving turns each
 * box into 1 or 0 under its request key, sends one edit request and, on success, broadcasts a
 * profile reload for the negated group id and finishes with RESULT_OK. updateLayout restyles the
 * sections when the view is created and on configuration changes.
 */
package com.renrero.next.fragments.groupadmin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.LoaderCallback;
import com.renrero.next.api.groups.GroupsEditGroupWithPlace;
import com.renrero.next.api.groups.GroupsGetSettings;
import com.renrero.next.ui.drawables.DividerDrawable;

import java.util.Arrays;
import java.util.List;

public class PublicGroupServicesFragment extends me.brasavel.appkit.a.LoaderFragment {
    /**
     * serviceIds, serviceKeys and the boolean array in doLoadData() are parallel: index i of each refers to
     * the same service. Reordering one means reordering all three. The keys are the request
     * parameter names, which is why they read "video", "audio" and "topics" while the view ids say
     * videos, audios and board.
     */
    private static final int[] serviceIds={
            com.renrero.next.R.id.group_service_wall,
            com.renrero.next.R.id.group_service_links,
            com.renrero.next.R.id.group_service_photos,
            com.renrero.next.R.id.group_service_videos,
            com.renrero.next.R.id.group_service_audios,
            com.renrero.next.R.id.group_service_board,
            com.renrero.next.R.id.group_service_events,
            com.renrero.next.R.id.group_service_places,
            com.renrero.next.R.id.group_service_contacts
    };
    /**
     * serviceKeys.size() bounds both loops that also index serviceIds, so the two lists must keep
     * equal length.
     */
    private List<String> serviceKeys = Arrays.asList("wall", "links", "photos", "video", "audio", "topics", "events", "places", "contacts");
    /**
     * Settings from the last successful load.
     */
    private GroupsGetSettings.Result settings;
    /**
     * The inflated checkbox layout, null until onCreateContentView runs.
     */
    private View servicesView;
    int groupId;
    private int groupType;


    private void updateLayout() {
        // The section cards are the children of contentView's first child.
        ViewGroup content = (ViewGroup) ((ViewGroup) contentView).getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++){
            content.getChildAt(i).setBackgroundDrawable(new DividerDrawable(0xFFFFFFFF, me.brasavel.appkit.c.ViewHelper.dp(2.0F), !isTablet));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getChildAt(i).getLayoutParams();
            lp.topMargin=me.brasavel.appkit.c.ViewHelper.dp(3.0F);
            lp.bottomMargin=me.brasavel.appkit.c.ViewHelper.dp(2.0F);
        }
        // Side padding only on wide screens
        int pad=screenWidth>=924 ? me.brasavel.appkit.c.ViewHelper.dp(32.0F) : 0;
        content.setPadding(pad, 0, pad, 0);
    }

    @Override
    public void doLoadData() {
        currentRequest = new GroupsGetSettings(groupId).setCallback(new LoaderCallback(this){
            @Override
            public void onSuccess(Object res) {
                settings = (GroupsGetSettings.Result) res;

                // If the layout hasn't been inflated yet, only settings is stored and no box is
                // changed.
                if (servicesView != null) {
                    // Any value other than 1, such as 0 or 2, leaves the box unchecked.
                    boolean[] v = new boolean[]{
                            PublicGroupServicesFragment.this.settings.wall == 1,
                            PublicGroupServicesFragment.this.settings.links == 1,
                            PublicGroupServicesFragment.this.settings.photos == 1,
                            PublicGroupServicesFragment.this.settings.video == 1,
                            PublicGroupServicesFragment.this.settings.audio == 1,
                            PublicGroupServicesFragment.this.settings.topics == 1,
                            PublicGroupServicesFragment.this.settings.events == 1,
                            PublicGroupServicesFragment.this.settings.places == 1,
                            PublicGroupServicesFragment.this.settings.contacts == 1
                    };

                    for (int i=0; i < serviceKeys.size(); i++) {
                        ((CheckBox)servicesView.findViewById(PublicGroupServicesFragment.serviceIds[i])).setChecked(v[i]);
                    }
                }

                // onDataLoaded comes after the boxes are set, so the content first appears with
                // the server state.
                onDataLoaded();
                showContent();
            }
        }).exec();
    }

    @Override
		public void onAttach(Context context) {
        super.onAttach(context);
        // The group id and type come from the arguments, and loading starts here, before any view
        // has been created.
        groupId=getArguments().getInt("id");
        groupType=getArguments().getInt("type");
        loadData();
        setHasOptionsMenu(true);
        setTitle(com.renrero.next.R.string.group_services);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back icon is skipped when the _split argument is true.
        if (!getArguments().getBoolean("_split")) {
            setNavigationIcon(com.renrero.next.R.drawable.ic_back_24);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfiguration();
        updateLayout();
    }

    @Override
    public void onRefresh() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        // Scrollbars are drawn over the outer edge of the content instead of inside its padding.
        contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        updateConfiguration();
        updateLayout();
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle args = new Bundle();
        // The boxes are read by the same index as serviceIds, so each key gets 1 when checked and
        // 0 when not.
        for(int i=0; i<serviceKeys.size(); i++) {
            CheckBox serviceCheck = (CheckBox) servicesView.findViewById(serviceIds[i]);

            args.putInt(serviceKeys.get(i), serviceCheck.isChecked() ? 1 : 0);
        }

        new GroupsEditGroupWithPlace(groupId, args).setCallback(new CompletionCallback(getActivity()){
            @Override
            public void onSuccess(){
                Intent intent=new Intent("com.vkontakte.android.RELOAD_PROFILE");
                // The reload broadcast carries the group id negated and reaches only receivers
                // holding the data-access permission.
                intent.putExtra("id", -groupId);
                getActivity().sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
                PublicGroupServicesFragment.this.setResultAndFinish(Activity.RESULT_OK);
            }
        }).withContext(getActivity()).exec();

        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item appears only after the loader reports loaded.
        if(!loaded)
            return;
        MenuItem item=menu.add(com.renrero.next.R.string.save);
        item.setIcon(com.renrero.next.R.drawable.ic_check_24);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because both loading and saving look up the checkboxes through it.
        servicesView = View.inflate(getActivity(), com.renrero.next.R.layout.group_admin_services_public, null);

        return servicesView;
    }
}
