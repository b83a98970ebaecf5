package com.renrero.next.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.account.AccountSetPrivacy;
import com.renrero.next.data.PrivacySetting;
import com.renrero.next.ui.holder.misc.RadioHolder;

/**
 * One privacy setting: the categories of people it may be set to, the chosen one checked. A
 * choice is saved at once; on leaving, the opener gets the setting back as the "setting" extra.
 */
public class PrivacySettingsFragment extends BaseListFragment<PrivacySetting.PrivacyRule> implements RadioHolder.Listener<PrivacySetting.PrivacyRule> {

    protected PrivacySetting setting;
    private View[] headers = new View[0];

    public PrivacySettingsFragment() {
        super(Integer.MAX_VALUE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting = getArguments().getParcelable("setting");
        setRefreshEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headers = createHeaderViews();
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(v -> getActivity().onBackPressed());
        }
        loadData();
    }

    /** Views shown above the choices. */
    protected View[] createHeaderViews() {
        return new View[0];
    }

    @Override
    protected void loadPage(int offset, int count) {
        onItemsLoaded(setting.supported);
    }

    @Override
    public void onSelected(PrivacySetting.PrivacyRule rule) {
        setting.rules.clear();
        setting.rules.add(rule);
        updateList();
        new AccountSetPrivacy(setting.key, rule.key).setCallback(new ApiCallback<Boolean>(this) {
        }).exec();
    }

    /** The screen is left: the opener, a screen or an activity, gets the setting as it is now. */
    public void onClose() {
        Intent data = new Intent().putExtra("setting", setting);
        setResult(Activity.RESULT_OK, data);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public boolean onBackPressed() {
        onClose();
        return false;
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return headers.length + items.size();
            }

            @Override
            public int getItemViewType(int position) {
                return position < headers.length ? position + 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0) return new RadioHolder(parent, PrivacySettingsFragment.this);
                return new RecyclerView.ViewHolder(headers[viewType - 1]) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof RadioHolder) {
                    PrivacySetting.PrivacyRule rule = items.get(position - headers.length);
                    ((RadioHolder) holder).setChecked(setting.rules.contains(rule)).bindItem(rule);
                }
            }
        };
    }

    public static class Builder extends NavigationBuilder {
        public Builder() {
            super(PrivacySettingsFragment.class);
        }

        public Builder setSetting(PrivacySetting setting) {
            args.putParcelable("setting", setting);
            return this;
        }

        public void forResult(BaseFragment2 fragment, int requestCode) {
            launchFragmentForResult(fragment, requestCode);
        }
    }
}
