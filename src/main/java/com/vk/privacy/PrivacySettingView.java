/*
 * Builds its two text lines in code, with no layout file. bind must run before any tap, because
 * the click handler reads the setting's key. The value line joins the rule titles with commas:
 * rules titled A and B show "A, B", and an empty rule list leaves the line blank.
 */
package com.vk.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.stories.StoryPrivacySettingsActivity;
import com.renrero.next.data.PrivacySetting;

import java.util.ArrayList;
import java.util.List;

/**
 * A privacy setting's row: its title and who it is open to; a tap opens the setting's screen, whose
 * answer comes back to the activity under the request code given to bind.
 */
public class PrivacySettingView extends LinearLayout implements View.OnClickListener {
    private final TextView title;
    private final TextView value;
    private PrivacySetting setting;
    /**
     * Passed unchanged to startActivityForResult, so the activity can tell which row the result
     * belongs to.
     */
    private int requestCode;

    public PrivacySettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12));
        title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(0xFF000000);
        value = new TextView(context);
        value.setTextSize(14);
        value.setTextColor(0xFF828A99);
        addView(title);
        addView(value);
        setOnClickListener(this);
    }

    public void bind(PrivacySetting setting, int requestCode) {
        this.setting = setting;
        this.requestCode = requestCode;
        title.setText(setting.title);
        List<String> names = new ArrayList<>();
        for (PrivacySetting.PrivacyRule rule : setting.rules) names.add(rule.getTitle());
        value.setText(TextUtils.join(", ", names));
    }

    /**
     * The view's context must be an Activity for the cast to succeed. Only the setting's key is
     * passed, under "settings_key".
     */
    @Override
    public void onClick(View v) {
        ((Activity) getContext()).startActivityForResult(new Intent(getContext(), StoryPrivacySettingsActivity.class)
                .putExtra("settings_key", setting.key), requestCode);
    }
}
