package com.vk.sharing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.ui.chat.ChatFragment;
import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.picker.GroupPickerInfo;
import com.vk.sharing.target.Target;
import com.vk.sharing.target.Targets;
import com.vk.sharing.target.TargetsLoader;
import com.vk.sharing.view.SharingView;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallPublish;
import com.renrero.next.attachments.PostAttachment;
import com.renrero.next.im.AttachmentSharer;

import org.json.JSONObject;

import java.util.Collection;

import android.app.Activity;

/**
 * The host of the sharing sheet (opened by SharingBuilder): it keeps what all the sheet's screens share (the
 * targets, their loader, the view), switches the presenters, and does what they ask. What it shares is the
 * address of the owner's page the request names: it goes with the comment to the dialogs picked, is published on
 * the own wall or a community's (wall.post), copied, or handed to another app. A post (SharingBuilder2) goes to the
 * dialogs as an attachment under the comment, is reposted on the wall (wall.repost), and its address is the link.
 */
public final class SharingActivity extends Activity implements BaseSharingPresenter.SharingHost {
    static final String TYPE = "type";
    static final String OWNER_ID = "owner_id";
    static final String GROUP_ID = "group_id";
    static final String SKIP_TARGETS = "skip_targets";
    static final String POST = "post";

    private final Targets targets = new Targets();
    private final TargetsLoader loader = new TargetsLoader();
    private SharingView view;
    private ActionsInfo actionsInfo;
    private GroupPickerInfo groupPickerInfo;
    private String link;
    private PostAttachment post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int ownerId = intent.getIntExtra(OWNER_ID, 0);
        post = intent.getParcelableExtra(POST);
        link = post != null ? "https://vk.com/wall" + post.entry.getOwnerId() + "_" + post.entry.getPostId()
                : "https://vk.com/" + (ownerId < 0 ? "club" + -ownerId : "id" + ownerId);
        actionsInfo = new ActionsInfo.Builder().setCanRepost(true).setCanShare(true).setText(link).build();
        groupPickerInfo = new GroupPickerInfo(intent.getIntExtra(GROUP_ID, 0));
        view = new SharingView(this);
        view.setActionsInfo(actionsInfo);
        setContentView(view);
        BaseSharingPresenter presenter = new DialogSharingPresenter(this, true);
        setPresenter(presenter);
        presenter.onLoadingStarted();
        if (!intent.getBooleanExtra(SKIP_TARGETS, false)) {
            if (groupPickerInfo.groupId != 0) {
                loader.loadRemoteTargets(groupPickerInfo.groupId);
            } else {
                loader.loadDefaultGroups();
            }
        }
    }

    @Override
    protected void onDestroy() {
        loader.setListener(null);
        super.onDestroy();
    }

    @Override
    public void setPresenter(@NonNull BaseSharingPresenter presenter) {
        loader.setListener(presenter);
        view.setListener(presenter);
    }

    @NonNull
    @Override
    public Targets getTargets() {
        return targets;
    }

    @NonNull
    @Override
    public TargetsLoader getLoader() {
        return loader;
    }

    @NonNull
    @Override
    public SharingView getView() {
        return view;
    }

    @NonNull
    @Override
    public ActionsInfo getActionsInfo() {
        return actionsInfo;
    }

    @Override
    public GroupPickerInfo getGroupPickerInfo() {
        return groupPickerInfo;
    }

    private String withComment(String comment) {
        return comment.isEmpty() ? link : comment + "\n" + link;
    }

    /** Each dialog gets the comment and the address as one message; a post, the comment with the post attached. */
    @Override
    public void send(@NonNull String comment, @NonNull Collection<Target> targets) {
        for (Target target : targets) {
            AttachmentSharer.instance.share(this, target.id, target.title, post != null ? comment : withComment(comment), post);
        }
        setResult(RESULT_OK);
    }

    /**
     * A post with the comment and the address on each wall (a community's, as the community); a shared post is
     * reposted there with the comment.
     */
    @Override
    public void publish(@NonNull String comment, @NonNull Collection<Target> targets) {
        for (Target target : targets) {
            ApiRequest<Integer> post;
            if (this.post != null) {
                post = new WallPublish(this.post.entry.getOwnerId(), this.post.entry.getPostId());
                post.putParam("message", comment);
                if (target.id < 0) {
                    post.putParam("group_id", -target.id);
                }
            } else {
                post = new ApiRequest<Integer>("wall.post") {
                    @Override
                    public Integer parseResponse(@NonNull JSONObject json) {
                        return json.optJSONObject("response").optInt("post_id");
                    }
                };
                post.putParam("owner_id", target.id).putParam("message", withComment(comment));
                if (target.id < 0) {
                    post.putParam("from_group", 1);
                }
            }
            post.setCallback(new ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer postId) {
                }

                @Override
                public void onError(@NonNull VKApiExecutionException error) {
                    ToastUtils.show(error.getMessage());
                }
            }).exec();
        }
        setResult(RESULT_OK);
    }

    /** Another app's share sheet with the text. */
    @Override
    public void share(@NonNull String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, null));
    }

    /** "Copy link". */
    @Override
    public void onDone() {
        ClipboardManager clipboard = (ClipboardManager) AppContextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, link));
        ToastUtils.show(R.string.link_copied);
        setResult(RESULT_OK);
    }

    /** "Share elsewhere". */
    @Override
    public void onCancel() {
        share(link);
    }

    /** The story picker is never offered (ActionsInfo has no story action), so the sheet just closes. */
    @Override
    public void openGroupPicker() {
        finish();
    }

    @Override
    public void openTarget(@NonNull Target target) {
        ChatFragment.builder().peerId(target.id).start(this);
    }
}
