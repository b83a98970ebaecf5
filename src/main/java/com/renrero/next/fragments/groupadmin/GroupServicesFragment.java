/*
 * Edits the access level of seven group sections, one radio group per section. onCreateContentView
 * builds the groups from parallel resource arrays and stores them in radioGroups. doLoadData
 * fetches the settings and, in each group, checks the option whose index equals the stored value.
 * Saving turns the checked option ids back into numbers, sends them in one edit request and, on
 * success, broadcasts a profile reload and finishes with RESULT_OK. updateLayout restyles the
 * section cards when the view is created and again on every configuration change.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.LoaderCallback;
import com.renrero.next.api.groups.GroupsEditGroupWithPlace;
import com.renrero.next.api.groups.GroupsGetSettings;
import com.renrero.next.ui.CompoundRadioGroup;
import com.renrero.next.ui.drawables.DividerDrawable;

import java.util.ArrayList;

public class GroupServicesFragment extends me.brasavel.appkit.a.LoaderFragment {
	/**
	 * titleIds, optionArrayIds and descriptionArrayIds are parallel, with seven entries each.
	 * Their order must match the keys in onOptionsItemSelected and the settings array in doLoadData(),
	 * since radioGroups is filled in this order.
	 */
	private static final int[] titleIds={
		com.renrero.next.R.string.wall,
		com.renrero.next.R.string.photos,
		com.renrero.next.R.string.videos,
		com.renrero.next.R.string.audios,
		com.renrero.next.R.string.docs,
		com.renrero.next.R.string.board,
		com.renrero.next.R.string.wiki
	};
	private static final int[] optionArrayIds={
		com.renrero.next.R.array.group_wall_options,
		com.renrero.next.R.array.group_service_options,
		com.renrero.next.R.array.group_service_options,
		com.renrero.next.R.array.group_service_options,
		com.renrero.next.R.array.group_service_options,
		com.renrero.next.R.array.group_service_options,
		com.renrero.next.R.array.group_service_options
	};
	private static final int[] descriptionArrayIds={
		com.renrero.next.R.array.group_wall_options_descriptions,
		com.renrero.next.R.array.group_photos_options_descriptions,
		com.renrero.next.R.array.group_videos_options_descriptions,
		com.renrero.next.R.array.group_audios_options_descriptions,
		com.renrero.next.R.array.group_docs_options_descriptions,
		com.renrero.next.R.array.group_board_options_descriptions,
		com.renrero.next.R.array.group_wiki_options_descriptions
	};
	/**
	 * Option rows get these ids by position, so a setting value of 0 to 3 selects item1 to item4;
	 * each option array has to stay within these four entries.
	 */
	private static final int[] itemIds={
		com.renrero.next.R.id.item1,
		com.renrero.next.R.id.item2,
		com.renrero.next.R.id.item3,
		com.renrero.next.R.id.item4,
	};
	/**
	 * One entry per section in titleIds order, cleared and refilled each time the content view is
	 * built.
	 */
	private ArrayList<CompoundRadioGroup> radioGroups=new ArrayList<CompoundRadioGroup>();
	/**
	 * The last settings received from the server, kept so a rebuilt content view can show them
	 * again.
	 */
	private GroupsGetSettings.Result settings;
	int groupId;
	private int groupType;

	private void updateLayout(){
		// The section cards are the children of contentView's first child, so the loop works on
		// that child and not on contentView itself.
		ViewGroup content=(ViewGroup) ((ViewGroup)contentView).getChildAt(0);
		for(int i=0;i<content.getChildCount();i++){
			// Each card gets a white divider background, and the last argument passes the inverse
			// of isTablet.
			content.getChildAt(i).setBackgroundDrawable(new DividerDrawable(0xFFFFFFFF, me.brasavel.appkit.c.ViewHelper.dp(2.0F), !isTablet));
			ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams) content.getChildAt(i).getLayoutParams();
			lp.topMargin=me.brasavel.appkit.c.ViewHelper.dp(3.0F);
			lp.bottomMargin=me.brasavel.appkit.c.ViewHelper.dp(2.0F);
		}
		// Side padding only on wide screens
		int pad=screenWidth>=924 ? me.brasavel.appkit.c.ViewHelper.dp(32.0F) : 0;
		content.setPadding(pad, 0, pad, 0);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=View.inflate(getActivity(), com.renrero.next.R.layout.group_admin_services, null);
		LinearLayout content=(LinearLayout) view.findViewById(com.renrero.next.R.id.content);
		// Cleared first so a rebuild leaves no stale groups at the front, which would shift every
		// index used on load and save.
		radioGroups.clear();
		for(int i=0;i<optionArrayIds.length;i++){
			View group=View.inflate(getActivity(), com.renrero.next.R.layout.form_radio_group, null);
			ViewGroup radioGroup=(ViewGroup)group.findViewById(com.renrero.next.R.id.form_field_radiogroup);
			((TextView)group.findViewById(com.renrero.next.R.id.form_field_title)).setText(titleIds[i]);
			String[] options=getResources().getStringArray(optionArrayIds[i]);
			String[] descriptions=getResources().getStringArray(descriptionArrayIds[i]);
			for(int j=0;j<options.length;j++){
				View item=View.inflate(getActivity(), com.renrero.next.R.layout.radio_button_item, null);
				((TextView)item.findViewById(com.renrero.next.R.id.title)).setText(options[j]);
				((TextView)item.findViewById(com.renrero.next.R.id.description)).setText(descriptions[j]);
				// An option with an empty description hides its description view instead of
				// leaving a blank line.
				if(descriptions[j].length()==0){
					item.findViewById(com.renrero.next.R.id.description).setVisibility(View.GONE);
				}
				// Row ids follow option position, which lets getCheckedId be mapped straight back
				// to a number on save.
				item.setId(itemIds[j]);
				radioGroup.addView(item);
			}
			radioGroups.add((CompoundRadioGroup)radioGroup);
			content.addView(group);
		}
		// settings is non-null here only when the data arrived before this view was built, and the
		// same index mapping as in doLoadData is applied.
		if(settings!=null){
			int[] v={settings.wall, settings.photos, settings.video, settings.audio, settings.docs, settings.topics, settings.wiki};
			for(int i=0;i<v.length;i++){
				radioGroups.get(i).setCheckedId(itemIds[v[i]]);
			}
		}
		return view;
	}

	@Override
	public void doLoadData() {
		// The request is kept in the LoaderFragment field currentRequest.
		currentRequest = new GroupsGetSettings(groupId).setCallback(new LoaderCallback(this){
			@Override
			public void onSuccess(Object res) {
				settings=(GroupsGetSettings.Result) res;

				// Each setting value is the index of the option to check
				int[] v={settings.wall, settings.photos, settings.video, settings.audio, settings.docs, settings.topics, settings.wiki};
				for(int i=0;i<v.length;i++){
					radioGroups.get(i).setCheckedId(itemIds[v[i]]);
				}

				// onDataLoaded runs after the groups are checked, so the server state is already
				// in place when content is shown.
				onDataLoaded();
				showContent();
			}
		}).exec();
	}

	@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// The group id and type come from the arguments, and loading starts here, before any
			// view has been created.
			groupId=getArguments().getInt("id");
			groupType=getArguments().getInt("type");
			loadData();
			setHasOptionsMenu(true);
			setTitle(com.renrero.next.R.string.group_services);
		}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The back icon is set unless the _split argument is true.
		if(!getArguments().getBoolean("_split")){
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
		// updateConfiguration runs before updateLayout, the same order used in
		// onConfigurationChanged.
		updateConfiguration();
		updateLayout();
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item reaches this save path, and onCreateOptionsMenu adds only the save
		// item.
		Bundle args=new Bundle();
		String[] keys={"wall", "photos", "video", "audio", "docs", "topics", "wiki"};
		for(int i=0;i<keys.length;i++){
			int v=0;
			// This is the reverse of the mapping in doLoadData(): item2 gives 1, item3 gives 2, item4 gives
			// 3. item1, or nothing checked, falls through to 0.
			switch(radioGroups.get(i).getCheckedId()){
			case com.renrero.next.R.id.item2:
				v=1;
				break;
			case com.renrero.next.R.id.item3:
				v=2;
				break;
			case com.renrero.next.R.id.item4:
				v=3;
				break;
			}
			args.putInt(keys[i], v);
		}
		new GroupsEditGroupWithPlace(groupId, args).setCallback(new CompletionCallback(getActivity()){
			@Override
			public void onSuccess(){
				// The reload broadcast carries the group id negated and reaches only receivers
				// holding the data-access permission.
				Intent intent=new Intent("com.vkontakte.android.RELOAD_PROFILE");
				intent.putExtra("id", -groupId);
				getActivity().sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
				GroupServicesFragment.this.setResultAndFinish(Activity.RESULT_OK);
			}
		}).withContext(getActivity()).exec();
		return true;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No save item is added until the loader reports loaded.
		if(!loaded)
			return;
		MenuItem item=menu.add(com.renrero.next.R.string.save);
		item.setIcon(com.renrero.next.R.drawable.ic_check_24);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

}
