/*
 * Settings screen for stories and live broadcasts. It offers local switches for saving stories,
 * animation overlays and two live-comment options, a link to hidden stories, a mask-cache button,
 * and privacy rows loaded from the server. onStart loads the privacy settings until one load
 * completes, showing a progress view and, on error, a reload button. onStop disposes an unfinished
 * load, so the next onStart retries. Rows are kept in settingViews by key, so a reload or a result
 * from a row's edit screen rebinds the existing row instead of adding one. Which keys appear
 * depends on group mode and whether the user can stream live.
 */
package com.vk.stories;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.vk.auth.AuthConfig;
import com.vk.core.util.ToastUtils;
import com.vk.masks.MasksRepository;
import com.vk.privacy.PrivacySettingView;
import com.vk.toggle.FeatureToggles;
import com.vk.toggle.Features;
import com.renrero.next.R;
import com.renrero.next.VKActivity;
import com.renrero.next.api.account.AccountGetPrivacySettings;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.PrivacySection;
import com.renrero.next.data.PrivacySetting;
import com.renrero.next.live.events.LiveCommentApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import me.brasavel.appkit.utils.DensityUtils;

public class StorySettingsActivity extends VKActivity {

    private View contentView, progressView;
    private AppCompatButton reloadButton;
    private LinearLayout privacyHolder;

    /**
     * True when the intent extras contain INTENT_GROUP, whatever its value.
     */
    private boolean fromGroup;

    /**
     * Set only in onComplete, so onStart stops reloading after one successful load.
     */
    private boolean loaded;

    private Disposable loadDisposable;

    /**
     * Allowed privacy keys. Groups get stories, story replies and lives; users who can stream live
     * get all four; other users get only the two story keys.
     */
    private static final Set<String> ALL_KEYS = new LinkedHashSet<>(Arrays.asList("stories", "stories_replies", "lives", "lives_replies"));
    private static final Set<String> GROUP_KEYS = new LinkedHashSet<>(Arrays.asList("stories", "stories_replies", "lives"));
    private static final Set<String> USER_KEYS = new LinkedHashSet<>(Arrays.asList("stories", "stories_replies"));

    private AuthConfig currentUser;

    /**
     * One row per key; onNext also uses it to tell whether a row is new and needs a divider.
     */
    private Map<String, PrivacySettingView> settingViews = new HashMap<>();

    /**
     * A known key reuses its row and only rebinds it, keeping its position; 9987 is the request
     * code onActivityResult checks.
     */
    private void addPrivacyRow(PrivacySetting setting) {
        if (setting != null) {
            PrivacySettingView settingView = settingViews.get(setting.key);
            if (settingView == null) {
                settingView = new PrivacySettingView(this);
                settingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                privacyHolder.addView(settingView);
                settingViews.put(setting.key, settingView);
            }
            settingView.bind(setting, 9987);
        }
    }

    /**
     * Hides content and the reload button while the request runs. Rows are built in onNext, and
     * the content appears only in onComplete.
     */
    private void loadSettings() {
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);

        loadDisposable = new AccountGetPrivacySettings(StoriesController.isStoriesAllowed()).toObservable().subscribeWith(new DisposableObserver<Object>() {
            @Override public void onComplete() {
                contentView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                loaded = true;
            }

            @Override public void onError(Throwable e) {
                contentView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
            }

            @SuppressWarnings("unchecked")
            @Override public void onNext(Object o) {
                ArrayList<PrivacySection> list = (ArrayList<PrivacySection>) o;
                // Groups use GROUP_KEYS regardless of the live-stream check; for users it picks
                // ALL_KEYS or USER_KEYS.
                Set<String> keysSet = fromGroup ? GROUP_KEYS : (currentUser.canStreamLive() ? ALL_KEYS : USER_KEYS);
                int dividerIndex = 0;
                for (PrivacySection privacyBlock : list) {
                    for (PrivacySetting setting : privacyBlock.settings) {
                        // A divider follows each new row. Groups check dividerIndex < size, so
                        // every group row, including the last, gets one. Users check size - 1,
                        // leaving the last expected row bare: with USER_KEYS (size 2), the first
                        // match has 0 < 1 and gets a divider, the second has 1 < 1 and does not.
                        if (fromGroup) {
                            if (keysSet.contains(setting.key)) {
                                boolean isNewRow = !settingViews.containsKey(setting.key);
                                addPrivacyRow(setting);
                                if (isNewRow && dividerIndex < keysSet.size()) {
                                    View divider = new View(StorySettingsActivity.this);
                                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(0.5f)));
                                    divider.setBackgroundColor(ContextCompat.getColor(StorySettingsActivity.this, R.color.separator));
                                    privacyHolder.addView(divider);
                                }
                                // Counts every matching setting, new or reused, so reloading into
                                // existing rows adds no dividers.
                                dividerIndex++;
                            }
                        } else {
                            if (keysSet.contains(setting.key)) {
                                boolean isNewRow = !settingViews.containsKey(setting.key);
                                addPrivacyRow(setting);
                                if (isNewRow && dividerIndex < keysSet.size() - 1) {
                                    View divider = new View(StorySettingsActivity.this);
                                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp(0.5f)));
                                    divider.setBackgroundColor(ContextCompat.getColor(StorySettingsActivity.this, R.color.separator));
                                    privacyHolder.addView(divider);
                                }
                                // Same counting as in the group branch.
                                dividerIndex++;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Result of a row's edit screen. The returned setting rebinds the row for its key, or adds a
     * new row without a divider if none exists; null data is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9987) {
            if (data != null) {
                PrivacySetting settings = data.getParcelableExtra("setting");
                addPrivacyRow(settings);
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentUser = AuthManager.getCurrentUser();
        fromGroup = getIntent() != null && (getIntent().getExtras() != null && getIntent().getExtras().containsKey("INTENT_GROUP"));
        setContentView(R.layout.activity_story_settings);
        contentView = findViewById(R.id.ll_stories_scroll_content);
        progressView = findViewById(R.id.ll_stories_progress);
        reloadButton = (AppCompatButton) findViewById(R.id.ll_stories_reload);
        privacyHolder = (LinearLayout) findViewById(R.id.ll_stories_privacy_holder);
        // Reload restarts the full load, which also clears the error layout.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadSettings();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_cancel_24)));
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.picker_dark_icon), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(R.string.menu_settings);
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(DensityUtils.dp(2));
        }

        final View saveStories = findViewById(R.id.ll_save_stories);
        final SwitchCompat saveSwitch = (SwitchCompat) saveStories.findViewById(R.id.switch_save);
        // The switch itself is not clickable; tapping the whole row flips it and saves the value
        // at once. The other switches below follow the same pattern.
        saveSwitch.setClickable(false);
        saveSwitch.setChecked(StoriesController.isFlagSet("save_stories"));
        saveStories.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                saveSwitch.setChecked(!saveSwitch.isChecked());
                StoriesController.saveFlag("save_stories", saveSwitch.isChecked());
            }
        });

        final View animOverlays = findViewById(R.id.ll_animation_overlay);
        final SwitchCompat animSwitch = (SwitchCompat) animOverlays.findViewById(R.id.switch_animations);
        animSwitch.setClickable(false);
        animSwitch.setChecked(StoriesController.isAnimationOverlayEnabled());
        animOverlays.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                animSwitch.setChecked(!animSwitch.isChecked());
                StoriesController.saveFlag("stories_animation_overlay", animSwitch.isChecked());
            }
        });

        // The animation-overlay row is hidden unless its feature toggle is on.
        if (!FeatureToggles.isEnabled(Features.Type.STORY_ANIMATION_STICKERS)) {
            animOverlays.setVisibility(View.GONE);
        }

        final View fbStories = findViewById(R.id.ll_publish_broadcast_post);
        final SwitchCompat fbStoriesSwitch = (SwitchCompat) fbStories.findViewById(R.id.ll_publish_broadcast_post_switch);
        fbStoriesSwitch.setClickable(false);
        LiveCommentApi.getInstance();
        fbStoriesSwitch.setChecked(LiveCommentApi.isPublishBroadcastPostEnabled());
        fbStories.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                fbStoriesSwitch.setChecked(!fbStoriesSwitch.isChecked());
                LiveCommentApi.getInstance();
                LiveCommentApi.setPublishBroadcastPostEnabled(fbStoriesSwitch.isChecked());
            }
        });
        // The broadcast-post option shows only for users who can stream live.
        if (!currentUser.canStreamLive()) {
            fbStories.setVisibility(View.GONE);
        }

        final View canComment = findViewById(R.id.ll_broadcast_group_cancomment);
        final SwitchCompat canCommentSwitch = (SwitchCompat) canComment.findViewById(R.id.ll_broadcast_group_cancomment_switch);
        canCommentSwitch.setClickable(false);
        LiveCommentApi.getInstance();
        canCommentSwitch.setChecked(LiveCommentApi.isGroupCanCommentEnabled());
        canComment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                canCommentSwitch.setChecked(!canCommentSwitch.isChecked());
                LiveCommentApi.getInstance();
                LiveCommentApi.setGroupCanCommentEnabled(canCommentSwitch.isChecked());
            }
        });
        // The group comment option needs both group mode and live streaming.
        if (!fromGroup || !currentUser.canStreamLive()) {
            canComment.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_hidden_from_stories).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new HiddenStoriesFragment.HiddenStoriesRoute().open(StorySettingsActivity.this);
            }
        });

        View clearMasks = findViewById(R.id.tv_clear_masks_cache);
        // Without a camera the mask-cache row is hidden. When opened from story creation, clearing
        // also returns RESULT_OK and closes; otherwise a toast confirms.
        if (StoriesController.isCameraAvailable()) {
            final boolean fromCreateStory = getIntent().getBooleanExtra("from_create_story", false);
            clearMasks.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    MasksRepository.getInstance().clearCache();
                    if (fromCreateStory) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(R.string.done);
                    }
                }
            });
        } else {
            clearMasks.setVisibility(View.GONE);
        }
    }

    /**
     * A load cut off by onStop left loaded false, so it is retried here.
     */
    @Override protected void onStart() {
        super.onStart();
        if (!loaded) {
            loadSettings();
        }
    }

    /**
     * Disposing stops callbacks while the activity is stopped; nulling the field lets the next
     * load replace it.
     */
    @Override protected void onStop() {
        super.onStop();
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
}
