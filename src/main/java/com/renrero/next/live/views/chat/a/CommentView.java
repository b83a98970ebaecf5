/*
 * Shows one chat comment row and opens a per-comment action menu when it is tapped. bind fills the
 * avatar (preferring the group photo over the user photo), the text, and the name, which goes into
 * one of two views chosen by isSelf. setPresenter installs the tap handler: it asks
 * presenter.loadMessages for a ChatItemState keyed by the event's userId and commentId and builds
 * menu items from that state's flags. On a choice, it calls the matching presenter method with
 * fields of the tapped event. loadDisposable and menuDialog are shared with dismiss and
 * onDetachedFromWindow, which cancel a pending load and close the menu.
 */
package com.renrero.next.live.views.chat.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKCircleImageView;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.chat.ChatItemState;
import com.renrero.next.ui.LinkedTextView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CommentView extends FrameLayout implements Dismissible {
    private final VKCircleImageView avatar;

    private final LinkedTextView commentText;

    private final LinkedTextView userNameView;

    private final LinkedTextView selfNameView;

    /**
     * The current menu, replaced each time a load result arrives and cleared by dismiss.
     */
    AlertDialog menuDialog;

    /**
     * Weak, so the row does not keep the presenter alive. It is read once at tap time and again
     * when a result arrives.
     */
    WeakReference<LiveChatContract.LiveChatPresenter> presenterRef;

    /**
     * Pending permissions load for the last tap, disposed by dismiss() and on detach.
     */
    Disposable loadDisposable;

    private boolean isOwn;

    LiveEventModel event;

    public CommentView(Context context) {
        this(context, null);
    }

    private CommentView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, 0);
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_chat_comment, this, true);
        commentText = (LinkedTextView)findViewById(R.id.liveCommentText);
        avatar = (VKCircleImageView)findViewById(R.id.liveCommentUserPic);
        userNameView = (LinkedTextView)findViewById(R.id.liveCommentUser);
        selfNameView = (LinkedTextView)findViewById(R.id.liveCommentUserSelf);
        // Only the self name view gets the star badge background, so only self comments show the
        // name on that pill.
        selfNameView.setBackgroundDrawable(new StarBadgeDrawable(context));
        setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPadding(Screen.dp(12F), Screen.dp(6F), Screen.dp(12F), Screen.dp(6F));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_live_comment_ripple));
    }

    public final void bind(LiveEventModel liveeventmodel, boolean flag) {
        event = liveeventmodel;
        isOwn = flag;
        // The group photo wins when both a group and a user are set.
        if (liveeventmodel.group != null) {
            avatar.load(liveeventmodel.group.photo);
        } else if (liveeventmodel.user != null) {
            avatar.load(liveeventmodel.user.photo);
        }
        commentText.setText(liveeventmodel.text);
        // Exactly one of the two name views is visible after bind, so a reused row never shows
        // both.
        if (liveeventmodel.isSelf) {
            selfNameView.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.GONE);
            selfNameView.setText(liveeventmodel.userName);
            return;
        } else {
            selfNameView.setVisibility(View.GONE);
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setText(liveeventmodel.userName);
            return;
        }
    }

    /**
     * Each call replaces the click listener, and until the first call the row has no tap handler.
     */
    public final void setPresenter(LiveChatContract.LiveChatPresenter livechatpresenter) {
        presenterRef = new WeakReference(livechatpresenter);
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The comment that was tapped; menu actions apply to it even if the row is rebound.
                final LiveEventModel event = CommentView.this.event;
                final LiveChatContract.LiveChatPresenter presenter = presenterRef.get();
                if (presenter == null) {
                    return;
                }
                // Only the latest tap's load is kept: the previous subscription is disposed so
                // that its result cannot open a second menu.
                if (loadDisposable != null) {
                    loadDisposable.dispose();
                }
                // Loads the actions available for this comment, then shows them as a menu
                loadDisposable = (Disposable) presenter.loadMessages(event.userId, event.commentId).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public final void onComplete() {
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                    }

                    @Override
                    public final void onNext(Object livechatpresenter_chatitemstate) {
                        ChatItemState chatitemstate = (ChatItemState) livechatpresenter_chatitemstate;
                        // labels and actions stay parallel, and the order of the checks below sets
                        // the menu order. A state with only allowDelete and allowCopy gives
                        // [delete, copy], and choosing index 1 runs copyText with the comment's id
                        // and rawText.
                        ArrayList labels = new ArrayList();
                        ArrayList actions = new ArrayList();
                        // Re-read here because the presenter may have been collected while the
                        // load was pending. In that case the item handler ignores every choice.
                        final LiveChatContract.LiveChatPresenter menuPresenter = presenterRef.get();

                        if (chatitemstate.isAdmin) {
                            labels.add(getContext().getString(R.string.report_content));
                            actions.add("report");
                        }

                        if (chatitemstate.allowDelete) {
                            labels.add(getContext().getString(R.string.live_comment_delete));
                            actions.add("delete");
                        }

                        if (chatitemstate.isOwnMessage) {
                            labels.add(getContext().getString(R.string.profile));
                            actions.add("profile");
                        }

                        if (chatitemstate.allowCopy) {
                            labels.add(getContext().getString(R.string.copy));
                            actions.add("copy");
                        }

                        // Each paired check picks one of two opposite entries: allowLike with
                        // showTime gives like or unlike, and the two checks below do the same for
                        // the block and friend entries.
                        if (chatitemstate.allowLike) {
                            if (chatitemstate.showTime) {
                                labels.add(getContext().getString(R.string.like));
                                actions.add("like");
                            } else {
                                labels.add(getContext().getString(R.string.unlike));
                                actions.add("unlike");
                            }
                        }

                        if (chatitemstate.allowBan) {
                            if (chatitemstate.allowReport) {
                                labels.add(getContext().getString(R.string.live_comment_block_user));
                                actions.add("block");
                            } else {
                                labels.add(getContext().getString(R.string.live_comment_unblock_user));
                                actions.add("unblock");
                            }
                        }

                        if (chatitemstate.showName) {
                            if (chatitemstate.showAvatar) {
                                labels.add(getContext().getString(R.string.live_comment_add_friend));
                                actions.add("friend");
                            } else {
                                labels.add(getContext().getString(R.string.live_comment_remove_friend));
                                actions.add("unfriend");
                            }
                        }

                        // A new result closes the previous menu first, so each emission leaves a
                        // single menu open.
                        if (menuDialog != null) {
                            menuDialog.dismiss();
                            menuDialog = null;
                        }

                        menuDialog = new TooltipDialog.TooltipBuilder(getContext()).setTitle(R.string.comment).setItems((CharSequence[]) labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialoginterface, int i) {
                                if (menuPresenter == null) {
                                    return;
                                }
                                String s = (String) actions.get(i);
                                // event is the comment captured when the row was tapped.
                                // A rebind in between does not change which comment the action uses.
                                switch (s) {
                                    case "report": {
                                        menuPresenter.updateProgress(event.ownerId, event.commentId, event.userId);
                                        break;
                                    }
                                    case "delete": {
                                        menuPresenter.updateState(event.videoId, event.ownerId, event.commentId, false);
                                        break;
                                    }
                                    case "like": {
                                        menuPresenter.updateMessage(event.ownerId, event.commentId, event.userId);
                                        break;
                                    }
                                    case "unlike": {
                                        menuPresenter.updateCounters(event.ownerId, event.commentId);
                                        break;
                                    }
                                    case "friend": {
                                        menuPresenter.updateOnlineCount(event.userId);
                                        break;
                                    }
                                    case "unfriend": {
                                        menuPresenter.removeMessage(event.userId);
                                        break;
                                    }
                                    case "block": {
                                        menuPresenter.setBanned(event.userId);
                                        break;
                                    }
                                    case "unblock": {
                                        menuPresenter.setVisible(event.userId);
                                        break;
                                    }
                                    case "copy": {
                                        menuPresenter.copyText(event.commentId, event.rawText);
                                        break;
                                    }
                                    case "profile": {
                                        menuPresenter.setMode(event.userId);
                                        break;
                                    }
                                    // Every action string added above has its own case, so this
                                    // branch is reached only by other strings.
                                    default:
                                        break;
                                }
                            }
                        }).show();
                    }
                });
            }
        });
    }

    private CommentView(Context context, AttributeSet attributeset) {
        this(context, null, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing on detach stops a result that arrives after the row has left the window from
        // opening a menu on it.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Override
    public final void dismiss() {
        // The load is disposed before the menu closes, so a result still in flight cannot reopen
        // the menu after dismissal.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }
}
