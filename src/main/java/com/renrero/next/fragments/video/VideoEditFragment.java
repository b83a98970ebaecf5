/*
 * Shows an editor for a video's title, description and two privacy settings: who may view it and
 * who may comment. newInstance packs the video into the arguments, onCreate reads it back, and
 * onViewCreated fills the fields and privacy summaries from it. Tapping a privacy row opens
 * PrivacySettingsFragment for a result, and onActivityResult stores the returned setting. The done
 * action is enabled only while the title has non-blank text; the hasText flag is shared by
 * afterTextChanged and onCreateOptionsMenu. Pressing done sends a VideoEditRequest, and on success
 * the video is updated and returned as this screen's result.
 */
package com.renrero.next.fragments.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.dto.common.VideoFile;
import com.vk.emoji.EmojiManager;
import com.vk.extensions.NavigationExtKt;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.video.VideoEditRequest;
import com.renrero.next.data.PrivacyRules;
import com.renrero.next.data.PrivacySetting;
import com.renrero.next.fragments.PrivacySettingsFragment;
import com.renrero.next.ui.drawables.DividerDrawable;
import com.renrero.next.ViewUtils;
import me.brasavel.appkit.fragments.AppToolbarOwner;
import me.brasavel.appkit.utils.DensityUtils;

import java.util.Arrays;

public class VideoEditFragment extends AppToolbarOwner implements TextWatcher, View.OnClickListener {
	ViewGroup scrollContainer;
	EditText titleEdit, subtitleEdit;
	TextView privacySubtitle, privacyCommentSubtitle;
	VideoFile video;
	PrivacySetting privacy = new PrivacySetting();
	PrivacySetting privacyComment = new PrivacySetting();
	MenuItem doneItem;
	Drawable doneIcon;
	/**
	 * Starts false, so done stays disabled until afterTextChanged sees a non-blank title.
	 */
	boolean hasText = false;

	public static NavigationBuilder newInstance(VideoFile video) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		NavigationBuilder builder = new NavigationBuilder(VideoEditFragment.class, bundle);
		// On tablets the screen opens as a centred dialog with a white background, at most 720dp
		// wide and with at least 32dp of spacing.
		return NavigationExtKt.withListenerOnTablet(builder, new TabletDialogActivity.Builder()
				.setGravity(Gravity.CENTER)
                .setWindowSoftInputMode(16)
                .setMaxWidth(DensityUtils.dp(720))
                .setMinSpacing(DensityUtils.dp(32))
                .setWindowBackgroundResource(android.R.color.white));
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The video can be null if the arguments lack it, so later code checks for null before
		// using it.
		video=getArguments().getParcelable("video");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_edit, container, false);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.edit_video);

		ViewUtils.setNavigationIcon(getToolbar(), R.drawable.ic_temp_close);

        scrollContainer = (ViewGroup) view.findViewById(R.id.scroll_container);
		titleEdit = (EditText) view.findViewById(R.id.title);
		subtitleEdit = (EditText) view.findViewById(R.id.subtitle);
		// The listener is attached before the title is filled in below, so that setText already
		// runs afterTextChanged and sets hasText.
		titleEdit.addTextChangedListener(this);

		privacySubtitle = (TextView) view.findViewById(R.id.privacy_subtitle);
		privacyCommentSubtitle = (TextView) view.findViewById(R.id.privacy_subtitle_comment);

		View privacyView = view.findViewById(R.id.privacy);
		View privacyCommentView = view.findViewById(R.id.privacy_comment);
		privacyView.setOnClickListener(this);
		privacyCommentView.setOnClickListener(this);

		if (video != null) {
			titleEdit.setText(video.title);
			titleEdit.setSelection(titleEdit.length());

			subtitleEdit.setText(video.description);
			subtitleEdit.setSelection(subtitleEdit.length());

			// Only the rows are hidden here; the privacy settings below are still set up and still
			// sent when done is pressed.
			if (video.ownerId < 0) {
				privacyView.setVisibility(View.GONE);
				privacyCommentView.setVisibility(View.GONE);
			}
		}

		privacy.possibleRules = Arrays.asList("all", "friends", "friends_of_friends", "only_me", "some");

		privacy.title = getString(R.string.edit_video_privacy);
		// Without a video, both settings default to a single ALL rule.
		privacy.rules = video != null ? video.privacyView : Arrays.asList(PrivacyRules.ALL);
		privacySubtitle.setText(PrivacyRules.describe(privacy));

        privacyComment.possibleRules = Arrays.asList("all", "friends", "friends_of_friends", "only_me", "some");

		privacyComment.title = getString(R.string.edit_video_privacy_comments);
		privacyComment.rules = video != null ? video.privacyComment : Arrays.asList(PrivacyRules.ALL);

		privacyCommentSubtitle.setText(PrivacyRules.describe(privacyComment));

		updateLayout();
    }

	private void updateLayout(){
		// Each child gets a white divider background with a 2dp corner radius; isTablet is passed
		// through negated.
		for (int i = 0; i < scrollContainer.getChildCount(); i++) {
			getResources();
			final float radius = DensityUtils.dp(2);
			ViewUtils.setBackgroundCompat(scrollContainer.getChildAt(i), new DividerDrawable(0xFFFFFFFF, radius, !isTablet));
		}

		// side padding only on wide screens
		int padding = 0;
		// Example: at a screen width of 1000, both sides get 32dp; at 900 they get 0. Padding is
		// set even when it is 0, because this also runs after configuration changes and must undo
		// earlier padding.
		if (screenWidth >= 924) {
			padding = DensityUtils.dp(32);
		}
		scrollContainer.setPadding(padding, 0, padding, 0);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data){
		// A cancelled picker leaves both settings unchanged; the request codes match the ones used
		// in onClick.
		if(resultCode==Activity.RESULT_OK){
			switch(reqCode){
				case 103:
					PrivacySetting privacy = data.getParcelableExtra("setting");
					// A missing "setting" extra keeps the current setting rather than clearing it.
					if(privacy!=null){
						this.privacy = privacy;
						privacySubtitle.setText(PrivacyRules.describe(privacy));
					}
					break;
                case 104:
                    PrivacySetting privacyComment = data.getParcelableExtra("setting");
                    if (privacyComment != null) {
                        this.privacyComment = privacyComment;
                        privacyCommentSubtitle.setText(PrivacyRules.describe(privacyComment));
                    }
                    break;
			}
		}
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.privacy:
				new PrivacySettingsFragment.Builder().setSetting(privacy).forResult(this, 103);
				break;
            case R.id.privacy_comment:
                new PrivacySettingsFragment.Builder().setSetting(privacyComment).forResult(this, 104);
                break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId()==R.id.done){
			// The texts are captured as finals so the callback saves exactly what was sent.
			final String t = titleEdit.getText().toString(), d = subtitleEdit.getText().toString();
			// With no video nothing is sent, and the press falls through to the superclass.
			if(video!=null) new VideoEditRequest(video, t, d, privacy.getApiValue(), privacyComment.getApiValue())
					.setCallback(new CompletionCallback(getActivity()) {
						@Override
						public final void onSuccess() {
							// The shared VideoFile is changed only after the request succeeds, so
							// a failed request leaves it as it was.
							VideoEditFragment.this.video.title = t;
							VideoEditFragment.this.video.description = d;
							VideoEditFragment.this.video.privacyView = VideoEditFragment.this.privacy.rules;
                            VideoEditFragment.this.video.privacyComment = VideoEditFragment.this.privacyComment.rules;
							Intent data=new Intent().putExtra("video", VideoEditFragment.this.video);
							// -1 is Activity.RESULT_OK, which hands the updated video back to the
							// caller.
							setResult(-1, data);
						}
					}).wrapProgress(getActivity())
					.exec();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		doneItem=menu.add(0, R.id.done, 0, R.string.done);
		// mutate() gives this icon its own state, so the alpha changes below do not affect other
		// users of the same drawable.
		doneIcon = getResources().getDrawable(R.drawable.ic_check_24).mutate();
		doneItem.setIcon(doneIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The menu may be built after the title was filled in, so it takes its state from hasText;
		// a disabled icon is drawn at half alpha.
		doneItem.setEnabled(hasText);
		doneIcon.setAlpha(hasText ? 255 : 127);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Rotation can change the screen width, so backgrounds and padding are applied again.
		updateLayout();
	}

	// TextWatcher

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){}

	@Override
	public void afterTextChanged(Editable s){
		// Only the title is watched, so emoji are replaced in the title field but not in the
		// description.
		EmojiManager.getInstance().replaceEmoji(s);

		// trim() keeps a title of only spaces counting as empty, so done stays disabled.
		final boolean hasText = s.toString().trim().length() > 0;
		// The menu is touched only when the flag actually changes, not on every keystroke.
		if (hasText != this.hasText) {
			this.hasText = hasText;
			// These can still be null when the first setText in onViewCreated runs, before the
			// menu has been created.
			if (doneIcon != null)
				doneIcon.setAlpha(hasText ? 255 : 127);
			if (doneItem != null)
				doneItem.setEnabled(hasText);
		}
	}
}
