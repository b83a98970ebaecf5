/*
 * Hosts an AttachesHistoryTabsComponent, which builds the tabs' view and does the loading for the
 * dialog in "dialog_id". The fragment passes lifecycle events on: configuration changes, view
 * teardown and final destruction. The component outlives a view teardown and is destroyed only in
 * onDestroy. As the component's callback, the fragment closes itself when navigation is clicked.
 */
package com.renrero.next.fragments.messages.attaches;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.im.ImEngineHolder;
import com.vk.core.fragments.BaseFragment2;
import com.vk.im.ui.components.attaches_history.tabs.AttachesHistoryTabsComponent;
import com.vk.im.ui.components.attaches_history.tabs.TabsHistoryAttachesCallback;
import com.vk.im.ui.forward.UiProviders;
import com.vk.im.ui.themes.ImThemes;
import com.vk.navigation.NavigationBuilder;

/**
 * The attachments history of the dialog whose id arrives as "dialog_id": its photos, videos,
 * audio, files and links, one tab each.
 */
public class AttachesHistoryFragment extends BaseFragment2 implements TabsHistoryAttachesCallback {

    private AttachesHistoryTabsComponent tabs;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The component is created once per fragment, so a recreated view reuses it and keeps its
        // state.
        if (tabs == null) {
            tabs = new AttachesHistoryTabsComponent(inflater.getContext(), this, UiProviders.get(), ImEngineHolder.getEngine(),
                    getArguments().getInt("dialog_id"));
        }
        return tabs.createView(inflater, container, null, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Assumes onCreateView has already created the component.
        tabs.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is torn down here; the component stays for the next onCreateView.
        tabs.destroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment that was destroyed before any view was created.
        if (tabs != null) {
            tabs.destroy();
        }
    }

    @Override
    public void onNavigationClick() {
        // The component's navigation click closes this screen.
        finish();
    }

    public static final class AttachesHistoryBuilder extends NavigationBuilder {

        public AttachesHistoryBuilder() {
            super(AttachesHistoryFragment.class);
            // The current IM theme is applied; setDialogId must then add the dialog.
            withTheme(ImThemes.current());
        }

        public final AttachesHistoryBuilder setDialogId(final int dialogId) {
            args.putInt("dialog_id", dialogId);
            return this;
        }
    }
}
