/*
 * Keeps a window of board topic comments loaded around an offset, grows it downward with loadNewer
 * and upward with loadOlder, and reports every change through CommentsCallback. Each held comment
 * carries its position in the topic. Windows left behind by reloadAt or a jump are cached, so
 * jumpToComment can bring one back without a request. requestCounter is bumped on each reset or
 * jump, and a response is applied only if the counter still holds the value captured when its
 * request started.
 */
package com.renrero.next.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.board.BoardComment;
import com.renrero.next.api.board.BoardGetComments;
import com.renrero.next.attachments.PollAttachment;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommentsPaginator {
    private final int ownerId;
    /**
     * Generation number compared by every response callback; bumping it makes all requests in
     * flight drop their results.
     */
    private AtomicInteger requestCounter = new AtomicInteger(0);
    private int topicId;
    private final int pageSize;
    /**
     * Topic offset of the window's first comment; loadOlder lowers it by the number of comments it
     * prepends.
     */
    private int startOffset;
    /**
     * -1 means no response has arrived yet; until then loadOlder will not start.
     */
    private int commentCount = -1;
    @NonNull
    private final CommentsCallback callback;
    /**
     * Earlier windows, each sorted by position, kept for jumpToComment; all are dropped when the
     * server total shrinks.
     */
    private ArrayList<LinkedList<BoardComment>> cachedPages = new ArrayList();
    private LinkedList<BoardComment> comments = new LinkedList();
    /**
     * When set, the next newer page is read by offset even with comments held; the first
     * successful page clears it and scrolls to the last item.
     */
    private boolean offsetPaging;
    private volatile Disposable olderRequest = null;
    private volatile Disposable newerRequest = null;
    private volatile boolean reachedStart;
    private volatile boolean reachedEnd = false;
    private volatile boolean loadingOlder;
    private volatile boolean loadingNewer;

    /**
     * Removes every comment equal to the given one and shifts each later position down by one, so
     * positions 5, 6, 7 minus 6 become 5, 6. Returns the index, counted over the list as it was,
     * of the last match, or -1 if none.
     */
    private static int removeFromList(LinkedList<BoardComment> list, BoardComment comment) {
        int removedIndex = -1;
        int index = 0;

        for(Iterator iterator = list.iterator(); iterator.hasNext(); ++index) {
            BoardComment other = (BoardComment)iterator.next();
            if(comment.equals(other)) {
                removedIndex = index;
                iterator.remove();
            } else if(comment.position < other.position) {
                --other.position;
            }
        }

        return removedIndex;
    }

    public CommentsPaginator(int ownerId, int topicId, int count, @NonNull CommentsCallback callback, boolean offsetPaging) {
        this.ownerId = ownerId;
        this.topicId = topicId;
        // the page size is fixed, the count argument is not used
        this.pageSize = 20;
        this.callback = callback;
        this.offsetPaging = offsetPaging;
    }

    /**
     * Merges a newer page onto the tail: held comments at the end that the page repeats are
     * dropped first, so with held A, B and loaded B, C, D the list ends A, B, C, D and 2 is
     * returned. Trimming stops at the first held comment the page lacks, and a page adding nothing
     * marks the end.
     */
    private int appendComments(@NonNull List<BoardComment> loaded) {
        int added = loaded.size();
        this.comments.size();

        while(!this.comments.isEmpty() && loaded.contains(this.comments.getLast())) {
            this.comments.removeLast();
            --added;
        }

        this.comments.addAll(loaded);
        this.reachedEnd = added == 0;
        this.callback.onListUpdated(added, false, new ArrayList(this.comments));
        return added;
    }

    /**
     * Relies on the list being sorted by position; an empty list never matches.
     */
    private static boolean isIndexInRange(LinkedList<BoardComment> list, int position) {
        return list.isEmpty()?false:position >= ((BoardComment)list.getFirst()).position && position <= ((BoardComment)list.getLast()).position;
    }

    /**
     * Stores the window itself, not a copy, so callers must point comments at another list
     * afterwards instead of filling this one.
     */
    private void saveCurrentPage() {
        if(!this.comments.isEmpty()) {
            this.cachedPages.add(this.comments);
        }

    }

    public final void cancelRequests() {
        if(this.olderRequest != null) {
            this.olderRequest.dispose();
            this.olderRequest = null;
        }

        if(this.newerRequest != null) {
            this.newerRequest.dispose();
            this.newerRequest = null;
        }

    }

    public final void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public final void reloadAt(int offset, Context context) {
        this.requestCounter.incrementAndGet();
        // All four flags are cleared so the new window can load in both directions.
        this.loadingOlder = this.reachedStart = this.loadingNewer = this.reachedEnd = false;
        this.startOffset = offset;
        this.commentCount = -1;
        this.saveCurrentPage();
        this.comments = new LinkedList();
        this.callback.onReset();
        this.loadNewer(context);
    }

    public final synchronized void loadNewer(Context context) {
        // A newer load already running, or a window known to end at the topic's tail, makes this
        // call do nothing.
        if(!this.loadingNewer && !this.reachedEnd) {
            this.loadingNewer = true;
            final int requestId = this.requestCounter.get();
            this.callback.onLoadStarted(this.comments.size());
            if(this.newerRequest != null) {
                this.newerRequest.dispose();
            }

            BoardGetComments request;
            int firstPosition = this.startOffset;
            if(this.offsetPaging) {
                request = new BoardGetComments(this.ownerId, this.topicId, this.pageSize * 2, BoardGetComments.PagingKey.offset, this.startOffset);
            } else if(this.comments.isEmpty()) {
                request = new BoardGetComments(this.ownerId, this.topicId, this.pageSize * 2, BoardGetComments.PagingKey.offset, this.startOffset);
            } else {
                // An id page starts at the held last comment, so its comments are numbered from that one's position.
                firstPosition = ((BoardComment)this.comments.getLast()).position;
                request = new BoardGetComments(this.ownerId, this.topicId, this.pageSize * 2, BoardGetComments.PagingKey.startCommentId, ((BoardComment)this.comments.getLast()).id);
            }

            final int pagePosition = firstPosition;

            this.newerRequest = request.setCallback(new ApiCallback<BoardGetComments.BoardCommentsResult>() {
                @Override
                public final void onSuccess(BoardGetComments.BoardCommentsResult result) {
                    // Responses from before a reset or jump fail this check and leave all state
                    // untouched.
                    if(requestId == CommentsPaginator.this.requestCounter.get()) {
                        int sizeBefore = CommentsPaginator.this.comments.size();
                        if(result.poll != null) {
                            CommentsPaginator.this.callback.onPollLoaded(result.poll);
                        }

                        // With the last held comment at 57, an id page is numbered 57, 58 and on,
                        // and appendComments then drops the repeated 57.
                        for(int i = 0; i < result.comments.size(); ++i) {
                            result.comments.get(i).position = pagePosition + i;
                        }

                        CommentsPaginator.this.appendComments(result.comments);
                        // A total below the known count means comments disappeared on the server,
                        // so cached positions may no longer match.
                        if(result.total < CommentsPaginator.this.commentCount) {
                            CommentsPaginator.this.cachedPages.clear();
                        }

                        // commentCount becomes the larger of the server total and the window size,
                        // e.g. total 50 with 52 held gives 52.
                        int total = result.total;
                        int count = total;
                        if(CommentsPaginator.this.comments.size() > total) {
                            count = CommentsPaginator.this.comments.size();
                        }

                        CommentsPaginator.this.commentCount = count;
                        CommentsPaginator.this.callback.onDataChanged();
                        // A page shorter than 40 means the topic's tail is held; if the window was
                        // empty before, loadOlder is tried to fill the space above.
                        if(result.comments.size() < CommentsPaginator.this.pageSize * 2) {
                            CommentsPaginator.this.reachedEnd = true;
                            if(sizeBefore == 0) {
                                CommentsPaginator.this.loadOlder();
                            }
                        }

                        CommentsPaginator.this.loadingNewer = false;
                        CommentsPaginator.this.comments.size();
                        CommentsPaginator.this.callback.onLoadFinished();
                        if(CommentsPaginator.this.offsetPaging) {
                            CommentsPaginator.this.offsetPaging = false;
                            CommentsPaginator.this.callback.onScrollTo(CommentsPaginator.this.comments.size() - 1, false);
                        }
                    }

                }

                @Override
                public final void onError(VKApiExecutionException error) {
                    // Only the loading flag is cleared, and reachedEnd stays as it was, so a later
                    // loadNewer can retry.
                    if(requestId == CommentsPaginator.this.requestCounter.get()) {
                        CommentsPaginator.this.loadingNewer = false;
                        CommentsPaginator.this.comments.size();
                        CommentsPaginator.this.callback.onLoadFinished();
                    }

                }
            }).exec();
        }

    }

    public final void addComment(BoardComment comment) {
        // Only a window already ending at the topic's last comment takes the new one; with
        // commentCount 57 it gets position 57 and the count becomes 58. Otherwise the call does
        // nothing.
        if(this.hasLatestComment()) {
            comment.position = this.commentCount;
            this.comments.add(comment);
            ++this.commentCount;
            this.callback.onDataChanged();
            this.callback.onListUpdated(1, false, new ArrayList(this.comments));
            this.callback.onScrollTo(this.comments.size() - 1, true);
        }
    }

    public final CommentsPaginator jumpToComment(int position, Context context) {
        // Drops results of requests in flight and clears their flags so the loads started below
        // are not blocked.
        this.requestCounter.incrementAndGet();
        this.loadingOlder = this.loadingNewer = false;
        this.comments.size();
        this.callback.onLoadFinished();
        this.comments.size();
        this.callback.onLoadFinished();
        // Three cases follow: the position lies in the window, in a cached window, or in neither,
        // which reloads from that position.
        if(isIndexInRange(this.comments, position)) {
            Iterator iterator = this.comments.iterator();
            int index = 0;

            while(iterator.hasNext()) {
                BoardComment comment = (BoardComment)iterator.next();
                if(comment.position == position) {
                    this.callback.onScrollTo(index, false);
                }

                ++index;
            }

            // Within a page of either end of the window, that side is extended; with the window
            // starting at 100, a jump to 115 gives 95 <= 100 and loads older comments.
            if(position - this.pageSize <= (this.comments.isEmpty()?0:((BoardComment)this.comments.getFirst()).position)) {
                this.loadOlder();
            }

            if(position + this.pageSize >= (this.comments.isEmpty()?0:((BoardComment)this.comments.getLast()).position)) {
                this.loadNewer(context);
            }

            return this;
        } else {
            LinkedList found = null;
            Iterator pages = this.cachedPages.iterator();

            while(pages.hasNext()) {
                LinkedList page = (LinkedList)pages.next();
                if(isIndexInRange(page, position)) {
                    found = page;
                    break;
                }
            }

            // The cached window becomes current and the current one is cached in its place;
            // startOffset moves to its first position, the whole list is announced after onReset,
            // and loadNewer extends it from its last comment.
            if(found != null) {
                this.loadingOlder = this.reachedEnd = this.loadingNewer = this.reachedStart = false;
                this.startOffset = ((BoardComment)found.getFirst()).position;
                this.commentCount = -1;
                this.saveCurrentPage();
                this.cachedPages.remove(found);
                this.comments = found;
                this.callback.onReset();
                int firstPosition = ((BoardComment)this.comments.getFirst()).position;
                this.callback.onListUpdated(this.comments.size(), false, new ArrayList(this.comments));

                Iterator iterator = this.comments.iterator();

                for(int index = 0; iterator.hasNext(); ++index) {
                    BoardComment comment = (BoardComment)iterator.next();
                    if(comment.position == position) {
                        this.callback.onScrollTo(index, false);
                    }
                }

                this.loadNewer(context);
                return this;
            } else {
                this.reloadAt(position, context);
                return this;
            }
        }
    }

    /**
     * True only when the window's last comment sits at position commentCount - 1, the topic's last
     * known one.
     */
    public final boolean hasLatestComment() {
        return !this.comments.isEmpty() && ((BoardComment)this.comments.getLast()).position == this.commentCount - 1;
    }

    public final synchronized void loadOlder() {
        // Starts only after a response has set commentCount and only while comments lie above
        // startOffset.
        if(!this.loadingOlder && !this.reachedStart && this.commentCount > 0 && this.startOffset > 0) {
            final int requestId = this.requestCounter.get();
            this.loadingOlder = true;
            this.callback.onLoadStarted(this.comments.size());
            if(this.olderRequest != null) {
                this.olderRequest.dispose();
            }

            // Asks for 40 comments starting 20 above startOffset, so the page overlaps the first
            // held ones; that overlap is trimmed below.
            this.olderRequest = (new BoardGetComments(this.ownerId, this.topicId, this.pageSize * 2, BoardGetComments.PagingKey.offset, Math.max(this.startOffset - this.pageSize, 0))).setCallback(new ApiCallback<BoardGetComments.BoardCommentsResult>() {
                @Override
                public final void onSuccess(BoardGetComments.BoardCommentsResult result) {
                    if(requestId == CommentsPaginator.this.requestCounter.get()) {
                        if(result.poll != null) {
                            CommentsPaginator.this.callback.onPollLoaded(result.poll);
                        }

                        int added = result.comments.size();

                        // With startOffset 60 and 60 to 99 held, the page covers 40 to 79, so 60
                        // to 79 leave the front, 20 count as added and startOffset falls to 40.
                        // With startOffset 10 the offset clamps to 0 and 10 are added.
                        while(!CommentsPaginator.this.comments.isEmpty() && result.comments.contains(CommentsPaginator.this.comments.getFirst())) {
                            CommentsPaginator.this.comments.removeFirst();
                            --added;
                        }

                        CommentsPaginator.this.comments.addAll(0, result.comments);
                        // A page adding nothing marks the topic's start as reached.
                        CommentsPaginator.this.reachedStart = added == 0;
                        CommentsPaginator.this.callback.onListUpdated(added, true, new ArrayList(CommentsPaginator.this.comments));
                        if(result.total < CommentsPaginator.this.commentCount) {
                            CommentsPaginator.this.cachedPages.clear();
                        }

                        int total = result.total;
                        int count = total;
                        if(CommentsPaginator.this.comments.size() > total) {
                            count = CommentsPaginator.this.comments.size();
                        }

                        CommentsPaginator.this.commentCount = count;
                        CommentsPaginator.this.callback.onDataChanged();
                        if(result.comments.size() < 0) {
                            CommentsPaginator.this.reachedStart = true;
                        }

                        CommentsPaginator.this.startOffset -= added;
                        CommentsPaginator.this.loadingOlder = false;
                        CommentsPaginator.this.callback.onLoadFinished();
                    }

                }

                @Override
                public final void onError(VKApiExecutionException error) {
                    if(requestId == CommentsPaginator.this.requestCounter.get()) {
                        CommentsPaginator.this.loadingOlder = false;
                        CommentsPaginator.this.callback.onLoadFinished();
                    }

                }
            }).exec();
        }

    }

    /**
     * Removes the comment from the window and from every cached window, renumbering later
     * positions, then reports its index in the window, -1 if it was not held. The count drops by
     * one in every case.
     */
    public final void deleteComment(BoardComment comment) {
        int removedIndex = removeFromList(this.comments, comment);
        Iterator pages = this.cachedPages.iterator();

        while(pages.hasNext()) {
            LinkedList page = (LinkedList)pages.next();
            removeFromList(page, comment);
        }

        --this.commentCount;
        this.callback.onDataChanged();
        this.callback.onPageLoaded(removedIndex, new ArrayList(this.comments));
    }

    public final boolean isEndReached() {
        return this.reachedEnd;
    }

    public final int getCommentCount() {
        return this.commentCount;
    }

    /**
     * Each list passed to it is a fresh ArrayList copy of the window; in onListUpdated, count is
     * the number of new comments and prepended tells whether they went in front.
     */
    public interface CommentsCallback {
        void onReset();

        void onListUpdated(int count, boolean prepended, List<BoardComment> comments);

        void onPageLoaded(int index, List<BoardComment> comments);

        void onPollLoaded(PollAttachment poll);

        void onLoadFinished();

        void onLoadStarted(int count);

        void onScrollTo(int position, boolean smooth);

        void onDataChanged();
    }
}
