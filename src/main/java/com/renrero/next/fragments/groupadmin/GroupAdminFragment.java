package com.renrero.next.fragments.groupadmin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment;
import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.Screen;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;

/**
 * A community's management, opened from its page by a manager: the community ("id", its "title",
 * its "type", 1 for a public page) and the manager's "level" (3 an administrator). An
 * administrator may open its sections, its managers and its links; a closed community's
 * ("access") managers its join requests. On a tablet the chosen one
 * shows beside the list ("_split"); elsewhere it opens as a screen of its own.
 */
public class GroupAdminFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_admin, container, false);
        ((TextView) view.findViewById(R.id.group_admin_title)).setText(getArguments().getString("title"));
        ViewGroup sections = view.findViewById(R.id.group_admin_sections);
        if (getArguments().getInt("level") >= 3) {
            addSection(inflater, sections, R.string.group_services, getArguments().getInt("type") == 1 ? PublicGroupServicesFragment.class : GroupServicesFragment.class);
            addSection(inflater, sections, R.string.group_managers, GroupManagersFragment.class);
            addSection(inflater, sections, R.string.group_links, GroupLinksFragment.class);
        }
        if (getArguments().getInt("access") != 0) {
            addSection(inflater, sections, R.string.group_requests, GroupRequestsFragment.class);
        }
        view.findViewById(R.id.group_admin_section).setVisibility(Screen.isTablet(inflater.getContext()) ? View.VISIBLE : View.GONE);
        return view;
    }

    private void addSection(LayoutInflater inflater, ViewGroup sections, int title, final Class<? extends BaseFragment2> section) {
        TextView row = (TextView) inflater.inflate(R.layout.group_admin_item, sections, false);
        row.setText(title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(section);
            }
        });
        sections.addView(row);
    }

    private void open(Class<? extends BaseFragment2> section) {
        Bundle args = new Bundle();
        args.putInt("id", getArguments().getInt("id"));
        args.putInt("type", getArguments().getInt("type"));
        if (Screen.isTablet(getActivity())) {
            args.putBoolean("_split", true);
            getChildFragmentManager().beginTransaction().replace(R.id.group_admin_section, new NavigationBuilder(section, args).createFragment()).commit();
        } else {
            new NavigationBuilder(section, args).start(getActivity());
        }
    }
}
