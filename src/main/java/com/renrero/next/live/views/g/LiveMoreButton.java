/*
 * An image button that opens the live video options menu in two steps. A click asks the presenter
 * to load menu state, and the presenter then calls showMenu, which builds the dialog from the
 * presenter's flags. The chosen action comes back through onActionSelected and goes to the
 * presenter. menuDialog holds the open dialog so that a new one replaces it and release can close
 * it.
 */
package com.renrero.next.live.views.g;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.ContextUtils;
import com.vk.video.menu.ActionsDialogFragment;
import com.vk.video.menu.LiveVideoMenu;
import com.renrero.next.R;

public final class LiveMoreButton extends AppCompatImageButton implements ActionsDialogFragment.ActionSelectListener, ActionsDialogFragment.DialogListener, BottomContract.BottomView {
    /**
     * Must be set through setPresenter before the first click, since the click handler and
     * showMenu use it without a null check.
     */
    private BottomContract.LiveMenuPresenter presenter;
    private ActionsDialogFragment menuDialog;
    public LiveMoreButton(Context context) {
        this(context, null);
    }
    private LiveMoreButton(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private LiveMoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_live_more));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadMenuState();
            }
        });
    }

    public void setStatus(int state) {
    }

    /** Draws the eye to the button: it swells for a moment. */
    public void highlight() {
        // Scales to 1.2 over 150 ms, then the end action scales back to 1 over another 150 ms, 300
        // ms in all.
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(150).start()).start();
    }
    @Override
    public void showMenu() {
        // Closes any dialog still open so only one menu exists; allowing state loss lets this run
        // after the activity has saved its state.
        if (menuDialog != null) {
            menuDialog.dismissAllowingStateLoss();
            menuDialog = null;
        }
        // The flags are read now, after loadMenuState stored them. This button is passed as the
        // selection listener, and the host activity is looked up from the context.
        menuDialog = new LiveVideoMenu(
                getContext(),
                presenter.isOwner(),
                presenter.isAddedToMyVideos(),
                presenter.isBlockedInLive(),
                presenter.canAddVideo(),
                presenter.isOwnerAvailable(),
                presenter.isNotificationsBlocked()
        ).show((AppCompatActivity) ContextUtils.findActivity(
                getContext()),
                "menu_live_video_options",
                this,
                null
        );
    }
    @Override
    public void onActionSelected(int actionId) {
        // Block and unblock both go to setNotificationsBlocked with opposite flags; ids not listed
        // here are ignored.
        switch (actionId) {
            case R.id.live_video_add_ban:
                this.presenter.addBan();
                return;
            case R.id.live_video_block_notifications:
                this.presenter.setNotificationsBlocked(true);
                return;
            case R.id.live_video_copy:
                this.presenter.copyLink();
                break;
            case R.id.live_video_remove_ban:
                this.presenter.removeBan();
                return;
            case R.id.live_video_remove_from_my_videos:
                this.presenter.removeFromMyVideos();
                return;
            case R.id.live_video_report:
                this.presenter.report();
                return;
            case R.id.live_video_repost:
                this.presenter.share();
                return;
            case R.id.live_video_save_to_my_videos:
                this.presenter.saveToMyVideos();
                return;
            case R.id.live_video_unblock_notifications:
                this.presenter.setNotificationsBlocked(false);
                return;
        }

    }
    @Override
    public void onDialogShown(String tag) {
    }
    @Override
    public void onDialogDismissed(String tag) {
        // Dropping the reference here keeps release and showMenu from dismissing a dialog that is
        // already gone.
        this.menuDialog = null;
    }

    @Override
    public void release() {
        // Detaches the presenter first, then closes any menu still open.
        if (this.presenter != null) {
            this.presenter.onDetach();
        }
        if (this.menuDialog != null) {
            this.menuDialog.dismissAllowingStateLoss();
            this.menuDialog = null;
        }
    }
    @Override
    public void onStart() {
        if (this.presenter != null) {
            this.presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (this.presenter != null) {
            this.presenter.onStop();
        }
    }

    public BottomContract.LiveMenuPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(BottomContract.LiveMenuPresenter presenter) {
        this.presenter = presenter;
    }

}
