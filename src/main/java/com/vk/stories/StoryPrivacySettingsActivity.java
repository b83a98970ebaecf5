/*
 * Hosts the editor for one privacy setting, chosen by the settings_key extra. onCreate requests
 * all privacy sections and looks for the first "stories" or "lives" section whose settings hold
 * that key. A match is shown in the nested PrivacySettingsFragment; a request error or no match
 * finishes the activity. The fragment finishes the activity when it closes, and an unfinished
 * request is disposed in onDestroy.
 */
package com.vk.stories;

import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.fragments.FragmentEntry;
import com.vk.core.ui.Font;
import com.vk.core.util.Screen;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.VKActivity;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.account.AccountGetPrivacySettings;
import com.renrero.next.data.PrivacySection;
import com.renrero.next.data.PrivacySetting;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class StoryPrivacySettingsActivity extends VKActivity {

    /**
     * Container the fragment is placed into; its views are cleared each time a non-empty matching
     * section is searched.
     */
    FrameLayout fragmentWrapper;
    /**
     * Key from the intent. If it is missing, equals matches nothing and the activity finishes.
     */
    String settingKey;

    /**
     * Set once a matching setting is shown; back presses go to it before the default handling.
     */
    BaseFragment2 currentFragment;

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingKey = getIntent().getStringExtra("settings_key");

        setContentView(R.layout.activity_story_privacy_settings);
        fragmentWrapper = (FrameLayout) findViewById(R.id.fragment_wrapper);

        // The Disposable from exec is kept so onDestroy can cancel a request still in flight.
        loadDisposable = new AccountGetPrivacySettings(StoriesController.isStoriesAllowed()).setCallback(new ApiCallback<ArrayList<PrivacySection>>(this) {
            @Override public void onError(VKApiExecutionException ex) {
                super.onError(ex);
                finish();
            }

            @Override public void onSuccess(final ArrayList<PrivacySection> list) {
                // Cleared on success so onDestroy does not dispose a finished request.
                loadDisposable = null;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (("stories".equals(list.get(i).type) || "lives".equals(list.get(i).type))
                                && list.get(i).settings != null && list.get(i).settings.size() > 0) {
                            fragmentWrapper.removeAllViews();
                            PrivacySetting setting = null;
                            for (int j = 0; j < list.get(i).settings.size(); j++) {
                                // The inner loop does not stop at the first hit, so a key listed
                                // twice in a section resolves to the last entry.
                                if (list.get(i).settings.get(j).key.equals(settingKey)) {
                                    setting = list.get(i).settings.get(j);
                                }
                            }
                            if (setting != null) {
                                Bundle args = new Bundle();
                                // The fragment receives a new PrivacySetting built from the match,
                                // under the "setting" argument.
                                args.putParcelable("setting", new PrivacySetting(setting));
                                currentFragment = new FragmentEntry(PrivacySettingsFragment.class, args).createFragment();
                                // commitAllowingStateLoss lets the transaction run even if the
                                // callback arrives after the activity saved its state.
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, currentFragment).commitAllowingStateLoss();
                                return;
                            }
                        }
                    }
                }
                // Reached for a null list or when no stories or lives section holds the key.
                finish();
            }
        }).exec();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }
    Disposable loadDisposable;

    /**
     * Reuses the app's privacy settings screen with a shadowless loader layout, a tinted back
     * arrow and a title header.
     */
    public static class PrivacySettingsFragment extends com.renrero.next.fragments.PrivacySettingsFragment {

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
            setLayout(R.layout.appkit_loader_fragment_no_shadow);

        }

        @Override
        public void onClose() {
            super.onClose();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setNavigationIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back_24)));
                toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(toolbar.getContext(), R.color.picker_dark_icon), PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        protected View[] createHeaderViews() {
            TextView title = new TextView(getActivity());
            int padding = title.getContext().getResources().getDimensionPixelSize(R.dimen.standard_list_item_padding);
            title.setPadding(padding, Screen.dp(17), padding, Screen.dp(19));
            title.setTextColor(0xFF5A5D61);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            // The header shows the title of the setting held by the superclass.
            title.setText(setting.title);
            title.setTypeface(Font.TTCommons.typeface());
            return new View[] {
                    title
            };
        }
    }
}
