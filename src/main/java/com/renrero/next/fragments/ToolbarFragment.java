/*
 * Wraps the preference screen built by the parent class in a layout with a toolbar. onCreateView
 * inflates the parent's view, places it in the wrapper's content container, and sets the toolbar's
 * title, back navigation and menu handling. Subclasses change the title by overriding getTitleRes,
 * or getTitle for text that is not a resource; the default is the app name.
 */
package com.renrero.next.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.helpers.FragmentHelper;

public class ToolbarFragment extends MaterialPreferenceFragment {
    protected String getTitle() {
        return getString(getTitleRes());
    }

    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle istate) {
        View v = super.onCreateView(inflater, parent, istate);
        View wrapper = inflater.inflate(R.layout.appkit_toolbar_fragment_hidable_with_coordinator, parent, false);
        ViewGroup content = wrapper.findViewById(R.id.appkit_content);
        // The parent's view goes into the content area, and the wrapper is what the fragment
        // returns as its view.
        content.addView(v);
        Toolbar toolbar = wrapper.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.goBack(ToolbarFragment.this);
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toolbar menu clicks go through the fragment's usual onOptionsItemSelected, so
                // subclasses handle them there.
                return onOptionsItemSelected(item);
            }
        });

        ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_24);

        FragmentHelper.setupToolbar(this, toolbar);

        return wrapper;
    }
}
