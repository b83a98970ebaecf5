package com.renrero.next.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.CommentCountable;
import com.vk.dto.newsfeed.NewsfeedEntryInfo;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.WithOwner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Photos;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.newsfeed.entries.Videos;
import com.vk.lists.AdapterMerger;
import com.vk.im.engine.models.attaches.AttachWall;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.controllers.NewsfeedCache;
import com.vk.newsfeed.items.TextItem;
import com.vk.sharing.Sharing;
import com.vk.sharing.SharingBuilder2;
import com.vk.sharing.action.SharingAction;
import com.vk.sharing.attachment.AttachmentFactory;
import com.vk.sharing.action.ActionsInfo;
import com.vk.api.users.GetUsersByIdsRequest;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.NewsComment;
import com.renrero.next.R;
import com.renrero.next.ReportContentActivity;
import com.renrero.next.TextFormatter;
import com.renrero.next.UserProfile;
import com.renrero.next.api.video.GetVideoComments;
import com.renrero.next.api.wall.LikesGetList;
import com.renrero.next.api.wall.LikesRequest;
import com.renrero.next.api.wall.WallCreateComment;
import com.renrero.next.api.wall.WallDeleteComment;
import com.renrero.next.api.wall.WallEditComment;
import com.renrero.next.api.wall.WallGetById;
import com.renrero.next.api.wall.WallGetComments;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.attachments.PendingGraffitiAttachment;
import com.renrero.next.attachments.UploadableAttachment;
import com.renrero.next.ui.WriteBar;
import com.renrero.next.ui.input.InputBar;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.upload.UploadManager;
import com.renrero.next.upload.UploadTask;
import com.renrero.next.upload.UploadTaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The post screen: a wall post with its comments, opened through PostViewBuilder, scrolled to the comment or the
 * comments that it names. Pulling down reloads the post and the comments; the post's like counter likes and unlikes
 * it, and the write bar under the list posts a comment, once the files attached to it are uploaded.
 */
public class PostViewFragment extends com.vk.core.fragments.BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    NewsEntry entry;
    /** The entry when it is a wall post: its comments' actions name it. */
    Post post;
    EntriesAdapter entriesAdapter;
    CommentsAdapter commentsAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    WriteBar inputView;
    View contentView;
    boolean refreshing;
    int ownerGroupId;
    int stickerId = -1;
    int replyToCommentId;
    String replyToUserName;
    /** The comment that the bar's text replaces when sent, while one is edited. */
    NewsComment editingComment;
    private boolean likeInProgress;
    /** The post menu's actions (PostMenuHandler): the post row's share button shares the owner of an entry that is no post. */
    InputBar.PostMenuListener postMenuListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = getArguments().getParcelable("entry");
        post = entry instanceof Post ? (Post) entry : null;
        entriesAdapter = new EntriesAdapter();
        commentsAdapter = new CommentsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.post_view, container, false);
        ((android.support.v7.widget.Toolbar) contentView.findViewById(R.id.toolbar)).setTitle(R.string.post_view_title);
        swipeRefresh = contentView.findViewById(R.id.refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = contentView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(AdapterMerger.merge(entriesAdapter, commentsAdapter));
        inputView = contentView.findViewById(R.id.write_bar);
        inputView.setWriteBarListener(new SendListener());
        int ownerId = post != null ? post.getOwnerId() : entry instanceof Videos ? ((Videos) entry).getVideoAttachment().getVideo().ownerId : ((Photos) entry).getSourceId();
        postMenuListener = new PostMenuHandler(this, -ownerId, false, contentView);
        reloadComments(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        recyclerView = null;
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        if (post != null) addOnDestroy(new WallGetById(post.getOwnerId(), post.getPostId()).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PostReloadConsumer(this), new LoadErrorConsumer(this)));
        reloadComments(this);
    }

    static void refreshPostView(PostViewFragment fragment) {
        fragment.refreshCounters();
    }

    static void reloadComments(PostViewFragment fragment) {
        fragment.swipeRefresh.setRefreshing(true);
        VideoFile video = fragment.entry instanceof Videos ? ((Videos) fragment.entry).getVideoAttachment().getVideo() : null;
        Post post = fragment.entry instanceof Post ? (Post) fragment.entry : null;
        // A photo's page has no comments to load: it shows the photo's entry alone.
        if (video == null && post == null) {
            fragment.onDataLoaded();
            return;
        }
        fragment.addOnDestroy((video != null ? new GetVideoComments(video.videoId, video.ownerId, true, 0, 0, 100).toObservable()
                : new WallGetComments(post.getOwnerId(), post.getPostId(), 0, 100).toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comments -> {
                    fragment.commentsAdapter.setItems((List<NewsComment>) comments);
                    fragment.onDataLoaded();
                    fragment.scrollToRequested();
                }, new LoadErrorConsumer(fragment)));
    }

    /** Once, after the comments first come in: to the comment the builder named, else to the comments if asked. */
    void scrollToRequested() {
        Bundle args = getArguments();
        int position = args.getBoolean("scroll_to_comments") ? 1 : 0;
        for (int i = 0; i < commentsAdapter.getItemCount(); i++) {
            if (((NewsComment) commentsAdapter.getItem(i)).id == args.getInt("comment", -1)) position = 1 + i;
        }
        args.remove("scroll_to_comments");
        args.remove("comment");
        if (position > 0) recyclerView.scrollToPosition(position);
    }

    /** Posts the typed comment with the bar's attachments; CommentPostedCallback adds it to the list. */
    void sendComment() {
        sendComment(inputView.getText(), inputView.getAttachments(), true);
    }

    void sendComment(String text, List<Attachment> attachments, boolean clearInput) {
        if (editingComment != null && clearInput) {
            saveEditedComment(editingComment, text, attachments);
            return;
        }
        WallCreateComment request = WallCreateComment.create(entry, text, replyToCommentId, attachments, 0, getArguments().getString(NavigationBuilder.REFERRER));
        if (request == null) return;
        request.setCallback(new CommentPostedCallback(this, getActivity(), clearInput, text, attachments)).exec();
    }

    /** Sending waits behind a progress dialog while the bar's files upload (UploadsDoneRunnable, UploadsFailedRunnable). */
    void uploadWithProgress() {
        ProgressDialog dialog = showProgress();
        inputView.waitForUploads(new UploadsDoneRunnable(this, dialog), new UploadsFailedRunnable(this, dialog));
    }

    static void onUploadFinished(PostViewFragment fragment) {
        fragment.sendComment();
    }

    /** A graffiti is uploaded and sent at once, as a comment of its own; cancelling the dialog cancels it. */
    void uploadPendingAttachment(UploadableAttachment attachment) {
        ProgressDialog dialog = showProgress();
        UploadTask task = attachment.createUploadTask(getActivity());
        UploadTaskListener listener = new UploadTaskListener(task.getUploadId(), new CommentUploadListener(this, dialog));
        dialog.setOnCancelListener(new UploadCancelListener(this, task, listener));
        listener.register();
        UploadManager.start(getActivity(), task);
    }

    static void onAttachmentUploaded(PostViewFragment fragment, Attachment attachment) {
        fragment.sendComment("", Collections.singletonList(attachment), false);
    }

    private ProgressDialog showProgress() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** Empties the bar and forgets the comment it answered. */
    void clearInput() {
        inputView.setText("");
        inputView.reset();
        replyToCommentId = 0;
        replyToUserName = null;
        editingComment = null;
    }

    /** Opens the comment's author, looked up first (users.get; CommentAuthorCallback). */
    void openCommentAuthor(NewsComment comment) {
        new GetUsersByIdsRequest(new int[]{comment.fromId}, new String[]{"photo_100"})
                .setCallback(new CommentAuthorCallback(this, getActivity(), comment)).exec();
    }

    static void openProfile(PostViewFragment fragment, UserProfile profile) {
        new ProfileActivities.ProfileBuilder(profile.id).open(fragment.getActivity());
    }

    /**
     * A comment's actions, run by CommentActionListener: answer it, copy its text; on a post also copy its link, and
     * edit or delete one's own comment or report another's.
     */
    void showCommentActions(NewsComment comment) {
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("reply", "copy"));
        if (post != null) {
            keys.add("copy_link");
            keys.addAll(comment.fromId == AuthManager.getCurrent().getUid() ? Arrays.asList("edit", "delete") : Collections.singletonList("report"));
        }
        String[] titles = new String[keys.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(commentActionTitle(keys.get(i)));
        }
        new AlertDialog.Builder(getActivity())
                .setItems(titles, new CommentActionListener(this, keys, comment, null, post != null ? post.getOwnerId() : 0))
                .show();
    }

    private static int commentActionTitle(String key) {
        switch (key) {
            case "reply":
                return R.string.reply_to;
            case "copy":
                return R.string.copy;
            case "copy_link":
                return R.string.copy_link;
            case "edit":
                return R.string.edit;
            case "delete":
                return R.string.delete;
            default:
                return R.string.report_content;
        }
    }

    /** Answers a comment: the bar starts with its author's name, and the comment is sent as an answer to it. */
    void replyToComment(NewsComment comment, boolean toGroup) {
        editingComment = null;
        replyToCommentId = comment.id;
        replyToUserName = comment.getOwnerName();
        inputView.setText(replyToUserName + ", ");
    }

    /** The post's address (the comment's, with "?reply=" and its id). */
    String getPostLink() {
        AttachWall wall = new AttachWall();
        wall.setOwnerId(post.getOwnerId());
        wall.setPostId(post.getPostId());
        return wall.getUrl();
    }

    /** What the likes list of a comment on this post needs: that it is a post's comment. */
    Bundle getLikesExtra(Post post) {
        Bundle extra = new Bundle();
        extra.putSerializable("parent_type", LikesGetList.Type.POST);
        return extra;
    }

    /** Likes or unlikes the comment at once and sends the change; its row shows the count the server answers. */
    void likeComment(NewsComment comment, BaseViewHolder<?> holder) {
        boolean liked = !comment.isUserLiked;
        comment.isUserLiked = liked;
        comment.likesCount += liked ? 1 : -1;
        holder.rebind();
        addOnDestroy(new LikesRequest("comment", post.getOwnerId(), comment.id, liked, null).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    comment.likesCount = response.likesCount;
                    holder.rebind();
                }, error -> {
                    comment.isUserLiked = !liked;
                    comment.likesCount += liked ? -1 : 1;
                    holder.rebind();
                    new LoadErrorConsumer(this).accept(error);
                }));
    }

    /** Deletes a comment of this post; CommentDeletedCallback marks it deleted when the server has done it. */
    void deleteComment(int commentId) {
        new WallDeleteComment(post.getOwnerId(), commentId, post.getPostId(), 0, null)
                .setCallback(new CommentDeletedCallback(this, getActivity(), commentId)).exec();
    }

    /** A deleted comment leaves the post's count: the feed is told that the post changed. */
    static void applyCommentChange(PostViewFragment fragment, Post post, NewsComment comment) {
        NewsfeedCache.INSTANCE.getEventBus().send(101, post);
    }

    /** Puts the comment's text in the bar; sending then saves it as the comment's new text. */
    void editComment(NewsComment comment) {
        replyToCommentId = 0;
        editingComment = comment;
        inputView.setText(TextFormatter.stripFormatting(comment.rawText));
    }

    void saveEditedComment(NewsComment comment, String text, List<Attachment> attachments) {
        addOnDestroy(new WallEditComment(post.getOwnerId(), comment.id, text, attachments).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    comment.setText(text);
                    commentsAdapter.notifyDataSetChanged();
                    clearInput();
                }, new LoadErrorConsumer(this)));
    }

    /** Opens the report form for the comment. */
    void reportComment(NewsComment comment) {
        Intent intent = new Intent(getActivity(), ReportContentActivity.class);
        intent.putExtra("type", "post_comment");
        intent.putExtra("ownerID", post.getOwnerId());
        intent.putExtra("itemID", comment.id);
        intent.putExtra("refer", getArguments().getString(NavigationBuilder.REFERRER));
        startActivity(intent);
    }

    /** Shares the post as the feed does (to dialogs as an attachment, reposted to a wall); another entry, its owner. */
    void sharePost() {
        if (post == null) {
            postMenuListener.onShare();
            return;
        }
        SharingBuilder2.from(getActivity()).withAttachment(AttachmentFactory.fromPost(post)).withActions(SharingAction.forPost(post)).show();
    }

    /** Shares the comment's address. */
    void repostComment(NewsComment comment) {
        Sharing.from(getActivity()).withActions(new ActionsInfo.Builder().setText(getPostLink() + "?reply=" + comment.id)
                .setInternalEnabled(false).build()).share();
    }

    /** The bar opens no emoji or sticker panel on this screen, so there is none to hide. */
    void hideInputPanel() {
    }

    void onDataLoaded() {
        refreshing = false;
        swipeRefresh.setRefreshing(false);
    }

    void refreshCounters() {
        entriesAdapter.notifyItemChanged(entriesAdapter.getPostPosition());
    }

    void updateLikesUi() {
        refreshCounters();
    }

    void onRequestDone() {
        refreshCounters();
    }

    static void setLikeInProgress(PostViewFragment fragment, boolean inProgress) {
        fragment.likeInProgress = inProgress;
    }

    static void setLikeState(PostViewFragment fragment, boolean liked) {
        fragment.refreshCounters();
    }

    /** Likes or unlikes the entry at once and sends the change; LikeCallback takes the answer or puts it back. */
    void toggleLike() {
        if (likeInProgress || !(entry instanceof Post || entry instanceof Videos)) return;
        CommentCountable countable = (CommentCountable) entry;
        boolean liked = !countable.isUserLiked();
        countable.setUserLiked(liked);
        countable.setLikesCount(countable.getLikesCount() + (liked ? 1 : -1));
        refreshCounters();
        setLikeInProgress(this, true);
        LikesRequest.create(countable, liked).setCallback(new LikeCallback(this, countable, liked)).exec();
    }

    private final class SendListener implements WriteBar.WriteBarListener {
        @Override
        public void onSendClick(Editable text) {
            if (inputView.hasPendingUploads()) {
                uploadWithProgress();
            } else {
                sendComment();
            }
        }

        @Override
        public boolean onAttachmentAdded(Attachment attachment) {
            if (!(attachment instanceof PendingGraffitiAttachment)) return false;
            uploadPendingAttachment((UploadableAttachment) attachment);
            return true;
        }
    }

    /** Opens a post with its comments. */
    public static class PostViewBuilder extends NavigationBuilder {
        public PostViewBuilder(NewsEntry entry) {
            super(PostViewFragment.class);
            args.putParcelable("entry", entry);
        }

        /** A video's page: the video as a wall entry of its owner. */
        public PostViewBuilder(VideoFile video) {
            this(new Videos(video.ownerId, null, video.date, new ArrayList<Attachment>(Collections.singletonList(new VideoAttachment(video))), null));
        }

        /** A photo's page: the photo as an entry of its owner. */
        public PostViewBuilder(com.vk.dto.photo.Photo photo) {
            this(new com.vk.dto.newsfeed.entries.Photos(1, photo.id, photo.ownerId, null, photo.date,
                    new ArrayList<Attachment>(Collections.singletonList(new com.renrero.next.attachments.PhotoAttachment(photo))), 1, null));
        }

        /** Who placed the tag the page is opened for. */
        public PostViewBuilder setPlacer(UserProfile placer) {
            args.putParcelable("placer", placer);
            return this;
        }

        public PostViewBuilder setTagId(int tagId) {
            args.putInt("tag_id", tagId);
            return this;
        }

        public PostViewBuilder setCommentsEnabled(boolean enabled) {
            args.putBoolean("comments_enabled", enabled);
            return this;
        }

        public PostViewBuilder setCommentId(int commentId) {
            args.putInt("comment", commentId);
            return this;
        }

        public PostViewBuilder scrollToComments() {
            args.putBoolean("scroll_to_comments", true);
            return this;
        }

        public PostViewBuilder setReferrer(String referrer) {
            args.putString(REFERRER, referrer);
            return this;
        }

        /** Opened from a post's attachment rather than from a list of posts. */
        public PostViewBuilder setOpenedFromAttachment(boolean fromAttachment) {
            args.putBoolean("from_attachment", fromAttachment);
            return this;
        }

        /** The entry is a video's page (its comments are the video's). */
        public PostViewBuilder forVideo() {
            args.putBoolean("video", true);
            return this;
        }

        public void open(Context context) {
            start(context);
        }
    }

    /** The post itself: its owner, text and counters; under it the lines added about it (TextItem). */
    final class EntriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<TextItem> lines = new ArrayList<>();

        int getPostPosition() {
            return 0;
        }

        void addItem(TextItem item) {
            lines.add(item);
            notifyItemInserted(lines.size());
        }

        @Override
        public int getItemCount() {
            return 1 + lines.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == getPostPosition() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.post_view_post : android.R.layout.simple_list_item_1;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position != getPostPosition()) {
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(lines.get(position - 1).getText());
                return;
            }
            CommentCountable post = (CommentCountable) entry;
            Owner owner = ((WithOwner) entry).getOwner();
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(owner != null ? owner.getName() : null);
            ((TextView) holder.itemView.findViewById(R.id.text)).setText(TextFormatter.format(((NewsfeedEntryInfo) entry).getText()));
            TextView likes = holder.itemView.findViewById(R.id.likes);
            likes.setText(getString(post.isUserLiked() ? R.string.post_liked : R.string.post_likes, post.getLikesCount()));
            likes.setOnClickListener(v -> toggleLike());
            ((TextView) holder.itemView.findViewById(R.id.comments)).setText(getString(R.string.post_comments, post.getCommentsCount()));
            holder.itemView.findViewById(R.id.share).setOnClickListener(v -> sharePost());
        }
    }

    /** The comments, oldest first: author and text; a tap on one offers its actions. */
    final class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<NewsComment> comments = new ArrayList<>();

        Object getItem(int position) {
            return comments.get(position);
        }

        void addItem(NewsComment comment) {
            comments.add(comment);
            notifyItemInserted(comments.size() - 1);
        }

        void removeItems(int start, int count) {
            comments.subList(start, start + count).clear();
            notifyItemRangeRemoved(start, count);
        }

        void setItems(List<NewsComment> list) {
            comments.clear();
            comments.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NewsComment comment = comments.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(comment.getOwnerName());
            holder.itemView.findViewById(android.R.id.text1).setOnClickListener(v -> openCommentAuthor(comment));
            holder.itemView.setOnClickListener(v -> showCommentActions(comment));
            TextView text = holder.itemView.findViewById(android.R.id.text2);
            if (comment.isFlagged) {
                text.setText(R.string.live_comment_deleted);
            } else {
                text.setText(comment.getText());
            }
        }
    }
}
