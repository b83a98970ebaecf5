/*
 * Drives the live chat: it keeps the adapter's event list in step with a per-video cache, formats
 * incoming events into display text, and runs the moderation and like actions that rows trigger.
 * start must run first, because it resolves the highlight colour used by every span and loads
 * cached events into the adapter before attaching it to the view. Each add path builds
 * displayText, appends to the adapter list, enqueues under videoOwner.id, notifies the new last
 * position and scrolls to the end. Methods that start a request share one pendingRequest slot,
 * disposing the previous request before storing the new one, and stop disposes whatever is left.
 * loadMessages zips fetched comments with a group or profile lookup into a ChatItemState of row
 * permissions.
 */
package com.renrero.next.live.views.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.InputUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.emoji.EmojiManager;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.NewsComment;
import com.renrero.next.R;
import com.renrero.next.ReportContentActivity;
import com.renrero.next.TextFormatter;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.base.ErrorReporter;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.events.GroupsHelper;
import com.renrero.next.live.events.LiveCommentApi;
import com.renrero.next.live.events.LiveEventCache;
import com.renrero.next.utils.L;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveChatPresenter implements LiveChatContract.LiveChatPresenter {
    /**
     * Created in the constructor with this presenter; its item list is the on-screen copy of the
     * cached event queue, changed here only through getItems.
     */
    private final LiveChatAdapter adapter;
    private final LiveCommentApi commentApi = LiveCommentApi.getInstance();
    private final GroupsHelper moderatorApi = GroupsHelper.getInstance();
    /**
     * Shared cache keyed by videoOwner.id; each event added to the adapter is enqueued here too
     * and onEventEnded dequeues it, so a later start can rebuild the list.
     */
    private final LiveEventCache eventStore = LiveEventCache.getInstance();
    private final LiveChatContract.LiveChatView view;
    private final UserProfile profile;
    private final Group group;
    private VideoOwner videoOwner;
    /**
     * Resolved in start; until then it stays 0, so spans built earlier would carry that value as
     * their colour.
     */
    private int highlightColor;
    /**
     * The single in-flight action request; whichever method starts a new one disposes this first,
     * and stop disposes it.
     */
    private io.reactivex.disposables.Disposable pendingRequest;
    private io.reactivex.disposables.Disposable pendingLoad;
    private LiveStatNew statListener;
    /**
     * Wall-clock millis of the last own comment that arrived with hasScheduled set; addComment
     * drops an unscheduled own comment that arrives less than 1500 ms later.
     */
    private long lastAnnounceTime;
    /**
     * Keyed by comment text, with the event time as value, in insertion order. removeEldestEntry
     * drops the oldest entry once a put makes the size 4, so putting texts A, B, C, D leaves B, C,
     * D. Putting an existing text again replaces its time but keeps its place in the order.
     */
    LinkedHashMap<String, Long> recentAuthors = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            // limit recents to only [3] elements
            return size() > 3;
        }
    };
    /**
     * User ids are added only when a setBanned request completes and removed when setVisible
     * completes; loadMessages reads the set to turn off allowReport for a banned author when a
     * group is set.
     */
    Set<Integer> bannedIds = new HashSet<>();
    private boolean liveMode;

    public LiveChatPresenter(VideoOwner videoOwner, UserProfile profile, Group group, boolean liveMode, LiveChatContract
            .LiveChatView view) {
        this.profile = profile;
        this.group = group;
        this.videoOwner = videoOwner;
        this.view = view;
        this.liveMode = liveMode;
        // The adapter keeps its own copy of liveMode, passed here once.
        this.adapter = new LiveChatAdapter(this, this.liveMode);
    }

    @Override
    public void start() {
        // Every span built by the show methods uses this colour, so start has to run before them.
        highlightColor = ContextCompat.getColor(view.getContext(), R.color.live_white_chat_transparent);

        // Cached events are copied in before setAdapter, so the first layout already includes them
        // and no notify call is needed.
        adapter.getItems().addAll(eventStore.getQueue(videoOwner.id));
        view.setAdapter(adapter);
    }

    @Override
    public void copyText(int ownerId, String message) {
        // The stat listener is optional and is set only through sendStat, so each stat call is
        // null-checked.
        if (statListener != null) statListener.onCommentCopied(ownerId);
        InputUtils.copyToClipboard(AppContextHolder.context, message);
        ToastUtils.show(R.string.live_comment_copied);
    }

    @Override
    public void updateOnlineCount(final int ownerId) {
        // Only one action request is held at a time. Any earlier one is disposed and cleared
        // before the new one is stored.
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // The sign of ownerId picks the call: a negative id goes to checkGroupAccess negated, so
        // -42 becomes 42, and any other id goes to getUserCounter unchanged. The toast names a
        // group or a user to match.
        if (ownerId < 0) {
            pendingRequest = GroupsHelper
                    .checkGroupAccess(-ownerId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        // onNext is ignored; only onError and onComplete show a toast, and
                        // pendingRequest keeps the finished disposable until the next action or
                        // stop replaces it.
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.show(R.string.live_comment_group_added);
                        }
                    });
        } else {
            pendingRequest = GroupsHelper
                    .getUserCounter(ownerId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.show(R.string.live_comment_user_added);
                        }
                    });
        }
    }

    @Override
    public void removeMessage(int messageId) {
        // Same one-slot rule as updateOnlineCount: the old request is disposed before a new one is
        // stored.
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // A negative messageId is negated before checkMembership, as in updateOnlineCount; zero
        // and positive ids go to getLiveCounter as they are.
        if (messageId < 0) {
            pendingRequest = GroupsHelper
                    .checkMembership(-messageId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.show(R.string.live_comment_group_removed);
                        }
                    });
        } else {
            pendingRequest = GroupsHelper
                    .getLiveCounter(messageId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.show(R.string.live_comment_user_removed);
                        }
                    });
        }
    }

    @Override
    public void updateCounters(int itemId, int commentId) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // Passes false to setCommentLiked, the counterpart of updateMessage; failures are logged
        // and reported rather than shown to the user.
        pendingRequest = commentApi.setCommentLiked(false, itemId, commentId)
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d(e, new Object[0]);
                        // Clearing the field on a terminal event lets stop and the next action
                        // skip disposing a request that has already ended.
                        pendingRequest = null;
                        ErrorReporter.report(e);
                    }

                    @Override
                    public void onComplete() {
                        pendingRequest = null;
                        ToastUtils.show(R.string.live_comment_unlike_ok);
                    }
                });
    }

    @Override
    public void updateProgress(int itemId, int commentId, int videoId) {
        // No network request is made here, so pendingRequest is left alone; the report screen is
        // opened for a result.
        if (statListener != null) statListener.onCommentReported(videoId);
        // The extras carry commentId as itemID and itemId as ownerID; the cast to Activity below
        // throws ClassCastException if the view's context is not an Activity.
        Intent intent = new Intent(view.getContext(), ReportContentActivity.class);
        intent.putExtra("itemID", commentId);
        intent.putExtra("ownerID", itemId);
        intent.putExtra("type", "video_comment");
        intent.putExtra("refer", "live_video");
        ((Activity) view.getContext()).startActivityForResult(intent, 4330);
    }

    @Override
    public void updateState(int itemId, int commentId, int eventId, boolean liveVideo) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // deleteComment takes commentId and eventId. On each onNext, the adapter row whose
        // commentId equals eventId is removed through onEventEnded, so the list drops the row
        // before the success toast.
        pendingRequest = LiveCommentApi.deleteComment(commentId, eventId)
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                        for (LiveEventModel item : adapter.getItems()) {
                            if (item.commentId == eventId) {
                                onEventEnded(item);
                                // The break stops at the first match and is also needed because
                                // onEventEnded removes from the list being iterated; continuing
                                // the loop could throw ConcurrentModificationException.
                                break;
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d(e, new Object[0]);
                        pendingRequest = null;
                        ErrorReporter.report(e);
                    }

                    @Override
                    public void onComplete() {
                        pendingRequest = null;
                        // The toast and the stat fire on completion, after onNext has already
                        // removed the row.
                        ToastUtils.show(R.string.live_comment_deleted);
                        if (statListener != null) statListener.onCommentDeleted(eventId);
                    }
                });
    }

    @Override
    public void addEvent(LiveEventModel event) {
        // view is final, so this check matters only if the constructor received null; the same
        // guard sits on every add path.
        if (view != null) {
            adapter.getItems().add(event);
            eventStore.enqueue(videoOwner.id, event);
            // Notify uses the index after the add: with 4 items, the new event lands at index 4
            // and position 4 is inserted.
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            view.scrollToEnd();
            // Unlike the show methods, addEvent and addComment also hand the event to the view.
            view.addEvent(event);
        }
    }

    @Override
    public void showVideoEvent(LiveEventModel event, VideoFile video) {
        if (view != null) {
            // The author name plus a trailing space, with emoji replaced; the cast to Spannable
            // throws if replaceEmoji returns another CharSequence type.
            Spannable prefix = (Spannable) EmojiManager.getInstance().replaceEmoji((CharSequence) (event.getAuthorName() + " "));
            SpannableString message = new SpannableString(view.getContext().getString(
                    event.isFemale() ? R.string.live_announce_shared_female :
                            R.string.live_announce_shared_male));
            SpannableString videoTitle = new SpannableString(" " + EmojiManager.getInstance().replaceEmoji((CharSequence) video.title));
            // The colour and the medium typeface cover the whole prefix and the whole title, with
            // flags 0; the message between them stays plain.
            prefix.setSpan(new ForegroundColorSpan(highlightColor), 0, prefix.length(), 0);
            prefix.setSpan(new TypefaceSpan("sans-serif-medium"), 0, prefix.length(), 0);
            videoTitle.setSpan(new ForegroundColorSpan(highlightColor), 0, videoTitle.length(), 0);
            videoTitle.setSpan(new TypefaceSpan("sans-serif-medium"), 0, videoTitle.length(), 0);
            // The display text reads name, space, message, space, title; the spaces come from the
            // prefix and title strings, not from the resource.
            event.displayText = TextUtils.concat(prefix, message, videoTitle);
            adapter.getItems().add(event);
            eventStore.enqueue(videoOwner.id, event);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            view.scrollToEnd();
        }
    }

    @Override
    public void showOwnerEvent(LiveEventModel event, Group group, UserProfile profile) {
        if (view != null) {
            Spannable prefix = (Spannable) EmojiManager.getInstance().replaceEmoji((CharSequence) (event.getAuthorName() + " "));
            SpannableString message;
            SpannableString user;
            // Uses the group and profile parameters, which shadow the fields of the same name. A
            // negative event ownerId takes the group strings and group.name; any other takes the
            // user strings and profile.fullName, so the matching argument must be non-null.
            if (event.ownerId < 0) {
                message = new SpannableString(view.getContext().getString(
                        event.isFemale() ? R.string.live_announce_subscribed_group_female :
                                R.string.live_announce_subscribed_group_male));
                user = new SpannableString(" " + EmojiManager.getInstance().replaceEmoji((CharSequence) group.name));
            } else {
                message = new SpannableString(view.getContext().getString(
                        event.isFemale() ? R.string.live_announce_subscribed_user_female :
                                R.string.live_announce_subscribed_user_male));
                user = new SpannableString(" " + EmojiManager.getInstance().replaceEmoji((CharSequence) profile.fullName));
            }
            prefix.setSpan(new ForegroundColorSpan(highlightColor), 0, prefix.length(), 0);
            prefix.setSpan(new TypefaceSpan("sans-serif-medium"), 0, prefix.length(), 0);
            user.setSpan(new ForegroundColorSpan(highlightColor), 0, user.length(), 0);
            user.setSpan(new TypefaceSpan("sans-serif-medium"), 0, user.length(), 0);
            event.displayText = TextUtils.concat(prefix, message, user);
            adapter.getItems().add(event);
            eventStore.enqueue(videoOwner.id, event);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            view.scrollToEnd();
        }
    }

    @Override
    public void showEvent(LiveEventModel event) {
        if (view != null) {
            SpannableString message1 = new SpannableString(view.getContext().getString(
                    event.isFemale() ? R.string.live_announce_friend_enter_female1 :
                            R.string.live_announce_friend_enter_male1));
            SpannableString message2 = new SpannableString(view.getContext().getString(
                    event.isFemale() ? R.string.live_announce_friend_enter_female2 :
                            R.string.live_announce_friend_enter_male2));
            // The name is padded on both sides because it sits between the two message parts:
            // message1, space, name, space, message2.
            Spannable user = (Spannable) EmojiManager.getInstance().replaceEmoji((CharSequence) (" " + event.getAuthorName() + " "));
            user.setSpan(new ForegroundColorSpan(highlightColor), 0, user.length(), 0);
            user.setSpan(new TypefaceSpan("sans-serif-medium"), 0, user.length(), 0);
            event.displayText = TextUtils.concat(message1, user, message2);
            adapter.getItems().add(event);
            eventStore.enqueue(videoOwner.id, event);
            adapter.notifyItemInserted(adapter.getItems().size() - 1);
            view.scrollToEnd();
        }
    }

    @Override
    public void addComment(LiveEventModel event, boolean hasScheduled) {
        if (view != null) {
            // Cleared by the duplicate checks below; only comments that pass the isGroup test are
            // checked.
            boolean resume = true;

            final int uid = event.authorId;
            final int eid = event.commentId;
            final String text = event.text;
            final long time = event.time;
            // With a group set, this is true when the author is the video's owner id. Otherwise it
            // is true when the author is the profile's uid, and false with no profile. Example:
            // with a group set, video.ownerId -5 and authorId -5 give true.
            final boolean isGroup = (group != null ? (videoOwner.video.ownerId == uid) : (profile != null && profile.uid == uid));
            if (isGroup) {
                // A scheduled own comment is always shown and records the current time, and also
                // its text with its event time, which feed the two checks below.
                if (hasScheduled) {
                    lastAnnounceTime = System.currentTimeMillis();
                    recentAuthors.put(text, time);
                } else {
                    final long currentTime = System.currentTimeMillis();
                    // The 1500 ms gap is on device time: an unscheduled own comment within 1.5 s
                    // of the last scheduled one is dropped, whatever its text.
                    if ((currentTime - lastAnnounceTime) < 1500) {
                        resume = false;
                    } else {
                        // Past that gap, a comment is dropped if its text equals a recorded one
                        // and its event time is less than 3000 ms after the recorded time. With
                        // "hi" stored at 10000, "hi" at 12000 is dropped and "hi" at 13500 is
                        // shown. Only the last three recorded texts are checked.
                        for (Map.Entry<String, Long> item : recentAuthors.entrySet()) {
                            if (item.getKey().equals(text) && (time - item.getValue()) < 3000L) {
                                resume = false;
                            }
                        }
                    }
                }
            }

            // TextUtils.isEmpty also covers null, so a comment with no text is dropped even when
            // every check passed.
            if (resume && !TextUtils.isEmpty(event.text)) {
                // Set only when the author matches the video owner; nothing here sets it back to
                // false.
                if (videoOwner.video.ownerId == event.authorId) event.fromVideoOwner = true;
                // In liveMode the raw text only gets emoji replacement; otherwise
                // TextFormatter.format runs first and its result is emoji-replaced.
                if (liveMode) {
                    event.displayText = EmojiManager.getInstance().replaceEmoji((CharSequence) event.text);
                } else {
                    event.displayText = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(event.text));
                }
                // Spaces become U+00A0 no-break spaces, so a multi-word author name is not split
                // across lines.
                event.displayName = EmojiManager.getInstance().replaceEmoji((CharSequence) event.getAuthorName().replace(" ", "\u00A0"));
                adapter.getItems().add(event);
                eventStore.enqueue(videoOwner.id, event);
                adapter.notifyItemInserted(adapter.getItems().size() - 1);
                view.scrollToEnd();
                view.addEvent(event);
            }

        }
    }

    @Override
    public void updateMessage(int itemId, int commentId, int eventId) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // Same flow as updateCounters with liked set to true, plus a stat call with eventId on
        // success.
        pendingRequest = commentApi.setCommentLiked(true, itemId, commentId)
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d(e, new Object[0]);
                        pendingRequest = null;
                        ErrorReporter.report(e);
                    }

                    @Override
                    public void onComplete() {
                        pendingRequest = null;
                        ToastUtils.show(R.string.live_comment_like_ok);
                        if (statListener != null) statListener.onCommentLiked(eventId);
                    }
                });
    }

    @Override
    public void onEventEnded(LiveEventModel event) {
        // remove(Object) drops the first equal element and does nothing if the event is absent.
        // Because its position is not looked up, notifyDataSetChanged redraws the whole list
        // before view.updateList runs.
        adapter.getItems().remove(event);
        eventStore.dequeue(videoOwner.id, event);
        adapter.notifyDataSetChanged();
        view.updateList();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void stop() {
        // Only pendingRequest is disposed; the Observable returned by loadMessages is subscribed
        // by the caller, which owns that subscription.
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
    }

    @Override
    public void sendStat(LiveStatNew statListener) {
        // Passing null turns off every stat callback, since each use is null-checked.
        this.statListener = statListener;
    }

    @Override
    public io.reactivex.Observable<ChatItemState> loadMessages(int ownerId, int offset) {
        if (pendingLoad != null) {
            pendingLoad.dispose();
            pendingLoad = null;
        }
        // Comments are fetched for the video at the given offset. The profile and group sources
        // are both built, and the sign of ownerId decides which one is zipped with them.
        io.reactivex.Observable<List<NewsComment>> messages = LiveCommentApi.getComments(videoOwner.video.videoId, videoOwner.video.ownerId, offset);
        io.reactivex.Observable<UserProfile> details = moderatorApi.getUserProfileDetailed(ownerId);
        // ownerId * -1 negates, so a group id passed as -42 is fetched as 42.
        io.reactivex.Observable<Group> observable = GroupsHelper.fetchGroup(ownerId * -1);
        if (ownerId < 0) {
            // zip pairs the first comment list with the first group, and so on; each pair yields
            // one ChatItemState.
            return io.reactivex.Observable.zip(messages, observable, new io.reactivex.functions.BiFunction<List<NewsComment>, Group, ChatItemState>() {
                @Override
                public ChatItemState apply(List<NewsComment> comments, Group user) throws Exception {
                    ChatItemState state = new ChatItemState();
                    // For a group author the name is always hidden, and the avatar depends on
                    // GroupsHelper.isGroupActive.
                    state.showAvatar = GroupsHelper.isGroupActive(user);
                    state.showName = false;
                    // get(0) reads only the first comment; an empty list throws
                    // IndexOutOfBoundsException, which ends the stream with an error.
                    state.showTime = !comments.get(0).isUserLiked;
                    if (liveMode) {
                        // In liveMode the video owner, matched with either sign of
                        // videoOwner.ownerId, may only delete. Everyone else may delete, ban and
                        // like, and when a group is set, report depends on bannedIds.
                        if (ownerId == videoOwner.ownerId || ownerId == -videoOwner.ownerId) {
                            state.isOwnMessage = false;
                            state.isAdmin = false;
                            state.allowDelete = true;
                            state.allowBan = false;
                            state.allowCopy = false;
                            state.allowReport = false;
                            state.allowLike = false;
                        } else {
                            if (group != null) {
                                state.isOwnMessage = true;
                                state.isAdmin = false;
                                state.allowDelete = true;
                                state.allowBan = true;
                                state.allowCopy = false;
                                state.allowLike = true;
                                state.allowReport = !bannedIds.contains(ownerId);
                            } else {
                                state.isOwnMessage = true;
                                state.isAdmin = false;
                                state.allowDelete = true;
                                state.allowBan = true;
                                state.allowCopy = false;
                                state.allowReport = true;
                                state.allowLike = true;
                            }
                        }
                    } else {
                        // && binds tighter than ||, so this reads (group set and ownerId equals
                        // -group.id) or (profile set and ownerId equals profile.uid). A match may
                        // only delete; anyone else gets admin, ban and like but no delete.
                        if (group != null && ownerId == -group.id || profile != null && ownerId == profile.uid) {
                            state.isOwnMessage = false;
                            state.isAdmin = false;
                            state.allowDelete = true;
                            state.allowBan = false;
                            state.allowCopy = false;
                            state.allowReport = false;
                            state.allowLike = false;
                        } else {
                            state.isOwnMessage = true;
                            state.isAdmin = true;
                            state.allowDelete = false;
                            state.allowBan = true;
                            state.allowCopy = false;
                            state.allowReport = false;
                            state.allowLike = true;
                        }
                    }
                    return state;
                }
            });
        } else {
            return io.reactivex.Observable.zip(messages, details, new io.reactivex.functions.BiFunction<List<NewsComment>, UserProfile, ChatItemState>() {
                @Override
                public ChatItemState apply(List<NewsComment> comments, UserProfile user) throws Exception {
                    ChatItemState state = new ChatItemState();
                    // For a user author, the avatar follows isAvailableForLive and the name is
                    // shown unless the profile is hidden; the permission table below repeats the
                    // group branch.
                    state.showAvatar = GroupsHelper.isAvailableForLive(user);
                    state.showName = !user.isHidden;
                    state.showTime = !comments.get(0).isUserLiked;
                    if (liveMode) {
                        if (ownerId == videoOwner.ownerId || ownerId == -videoOwner.ownerId) {
                            state.isOwnMessage = false;
                            state.isAdmin = false;
                            state.allowDelete = true;
                            state.allowBan = false;
                            state.allowCopy = false;
                            state.allowReport = false;
                            state.allowLike = false;
                        } else {
                            if (group != null) {
                                state.isOwnMessage = true;
                                state.isAdmin = false;
                                state.allowDelete = true;
                                state.allowBan = true;
                                state.allowCopy = false;
                                state.allowLike = true;
                                state.allowReport = !bannedIds.contains(ownerId);
                            } else {
                                state.isOwnMessage = true;
                                state.isAdmin = false;
                                state.allowDelete = true;
                                state.allowBan = true;
                                state.allowCopy = false;
                                state.allowReport = true;
                                state.allowLike = true;
                            }
                        }
                    } else {
                        if (group != null && ownerId == -group.id || profile != null && ownerId == profile.uid) {
                            state.isOwnMessage = false;
                            state.isAdmin = false;
                            state.allowDelete = true;
                            state.allowBan = false;
                            state.allowCopy = false;
                            state.allowReport = false;
                            state.allowLike = false;
                        } else {
                            state.isOwnMessage = true;
                            state.isAdmin = true;
                            state.allowDelete = false;
                            state.allowBan = true;
                            state.allowCopy = false;
                            state.allowReport = false;
                            state.allowLike = true;
                        }
                    }
                    return state;
                }
            });
        }
    }

    @Override
    public void setBanned(final int userId) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // With a group set, the ban goes through joinGroup(group.id, userId). Without one, only a
        // positive userId gets enableNotifications, and any other id just ends the previous
        // request.
        if (group != null) {
            pendingRequest = GroupsHelper.joinGroup(group.id, userId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            // bannedIds changes only after the server call completes, so a failed
                            // ban leaves allowReport as it was.
                            bannedIds.add(userId);
                            ToastUtils.show(R.string.live_comment_user_banned);
                            if (statListener != null) statListener.onUserBanned(userId);
                        }
                    });
        } else if (userId > 0) {
            pendingRequest = GroupsHelper.enableNotifications(userId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            bannedIds.add(userId);
                            ToastUtils.show(R.string.live_comment_user_banned);
                            if (statListener != null) statListener.onUserBanned(userId);
                        }
                    });
        }
    }

    @Override
    public void setVisible(final int userId) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // Mirror of setBanned: leaveGroup with a group set, disableNotifications for a positive id
        // without one, and the id leaves bannedIds only on completion.
        if (group != null) {
            pendingRequest = GroupsHelper.leaveGroup(group.id, userId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            bannedIds.remove(userId);
                            ToastUtils.show(R.string.live_comment_user_unbanned);
                        }
                    });
        } else if (userId > 0) {
            pendingRequest = GroupsHelper.disableNotifications(userId)
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }

                        @Override
                        public void onComplete() {
                            bannedIds.remove(userId);
                            ToastUtils.show(R.string.live_comment_user_unbanned);
                        }
                    });
        }
    }

    @Override
    public void setMode(int ownerId) {
        // Records the stat if a listener is set, then opens the profile with the view's context;
        // no request is made.
        if (statListener != null) statListener.onProfileOpened(ownerId);
        new ProfileActivities.ProfileBuilder(ownerId).open(view.getContext());
    }
}
