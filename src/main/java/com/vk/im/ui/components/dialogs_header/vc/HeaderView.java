/*
 * Inflates the dialogs-list header layout into a ViewStub, binds its status text, title, toolbar
 * and app bar, and sets up the toolbar menu. showHeaderInfo maps a HeaderInfo value to a status
 * string, clearing the text for CONNECTED. inflate has to run before showHeaderInfo, because the
 * status view is only found there; the listener may be set before or after.
 */
package com.vk.im.ui.components.dialogs_header.vc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.vk.im.ui.R;

public final class HeaderView {
    @Nullable
    private TextView refreshStatusView;
    @Nullable
    private TextView titleView;
    @Nullable
    private Toolbar toolbar;
    @Nullable
    private AppBarLayout appBar;
    @Nullable
    private HeaderViewListener listener;
    @Nullable
    private HeaderInfo headerInfo;

    public HeaderView() {
        refreshStatusView = null;
        titleView = null;
        appBar = null;
        listener = null;
        headerInfo = null;
    }

    @NonNull
    public final View inflate(@Nullable ViewStub viewStub) {
        // Inflate view
        viewStub.setLayoutResource(R.layout.vkim_dialogs_header);
        // The stub is replaced in its parent by the inflated root, so one stub can be inflated
        // only once.
        View root = viewStub.inflate();

        // Setup header
        refreshStatusView = (TextView) root.findViewById(R.id.vkim_dialogs_refresh_status);
        titleView = (TextView) root.findViewById(R.id.vkim_toolbar_title);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        appBar = (AppBarLayout) root.findViewById(R.id.im_appbar);

        toolbar.inflateMenu(R.menu.vkim_dialogs_list_header);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Without a listener no item is consumed; with one, the create and search
                        // items report as handled and any other item does not.
                        if (listener == null) {
                            return false;
                        } else if (item.getItemId() == R.id.im_dialogs_create) {
                            return true;
                        }
                        return item.getItemId() == R.id.im_dialogs_search;
                    }
                });

        // Shows CONNECTING until the owner pushes the real state.
        showHeaderInfo(HeaderInfo.CONNECTING);
        return root;
    }

    public final void showHeaderInfo(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        // The value is stored first, then the text is set from string resources; any value not
        // listed falls back to the connecting text.
        switch (this.headerInfo) {
            case CONNECTED:
                // CONNECTED empties the status text instead of hiding the view.
                refreshStatusView.setText("");
                break;
            case REFRESHING:
                refreshStatusView.setText(R.string.vkim_sync_state_refreshing_dots);
                break;
            case CONNECTING:
                refreshStatusView.setText(R.string.vkim_sync_state_connecting_dots);
                break;
            case WAIT_FOR_NETWORK:
                refreshStatusView.setText(R.string.vkim_sync_state_wait_for_network_dots);
                break;
            default:
                refreshStatusView.setText(R.string.vkim_sync_state_connecting_dots);
                break;
        }
    }

    public final void setListener(@Nullable HeaderViewListener listener) {
        this.listener = listener;
    }
}
