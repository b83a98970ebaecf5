/*
 * Tracks which parts of a video were watched and uploads them. Playback positions passed to
 * updateSegment grow a current range. saveSegment closes that range into the segment list and
 * writes the entry to ViewedSegmentsCache, keyed by a pair of start and end offsets.
 * uploadSegments and restoreCache send entries through upload, which allows one
 * ViewedSegmentsRequest at a time and parks the others in pending. On success, finishSegments
 * clears that slot, drains pending and removes the finished entry from the cache. createSegments
 * calls restoreCache first, so entries saved by an earlier run are loaded and queued before new
 * tracking starts.
 */
package com.renrero.next.media;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.vk.core.util.RxErrors;
import com.vk.core.utils.Range;
import com.vk.video.CachedVideoViewedSegments;
import com.vk.video.ViewedSegmentsCache;
import com.renrero.next.api.video.ViewedSegmentsRequest;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class ViewedSegmentsTracker {
    /**
     * Entries waiting while a request runs; as a HashSet it holds equal entries only once.
     */
    private final Set<CachedVideoViewedSegments> pending = new HashSet<>();
    /**
     * The running upload; null or disposed lets upload start a new request.
     */
    private Disposable disposable = null;
    /**
     * Becomes true only when the cache load succeeds, so restoreCache does its work at most once,
     * and a failed load is retried on the next call.
     */
    private boolean loaded;
    /**
     * elapsedRealtime of the last timed save in updateSegment; zero makes the next update save at
     * once.
     */
    private long lastSaveTime;

    /**
     * Closes the open range: a range with start equal to end is dropped, any other joins the
     * segment list, and the list is merged and persisted. Does nothing when no range is open.
     */
    private void saveSegment(@NonNull CachedVideoViewedSegments cached) {
        Range range = cached.getCurrentRange();
        if (range != null) {
            if (range.getStart() != range.getEnd()) {
                cached.getSegments().add(range);
            }
            cached.setCurrentRange(null);
            // After this reset, elapsedRealtime minus 0 is over 10000 once the device has been up
            // more than 10 s, so the next updateSegment persists immediately.
            lastSaveTime = 0;
            cached.setSegments(Range.merge(cached.getSegments()));
            ViewedSegmentsCache.Companion.getInstance().save(cached);
        }
    }

    /**
     * Takes one entry out of pending and uploads it, skipping entries with no segments by
     * recursing to the next one. Only one request is started; upload parks the rest again while it
     * runs, and finishSegments calls back here for the next.
     */
    private void drainPending() {
        Iterator<CachedVideoViewedSegments> iterator = pending.iterator();
        if (iterator.hasNext()) {
            CachedVideoViewedSegments item = iterator.next();
            iterator.remove();
            if (item.getSegments().isEmpty())
                drainPending();
            else upload(item);
        } else pending.clear();
    }

    @SuppressLint("CheckResult")
    private void upload(@NonNull final CachedVideoViewedSegments cached) {
        // Closing the open range first puts the range watched so far into the upload.
        saveSegment(cached);
        // With an empty list nothing is sent; if another request is running, the entry waits in
        // pending until finishSegments drains it.
        if (!cached.getSegments().isEmpty())
            if (disposable == null || disposable.isDisposed()) {
                // A zero offset skips the request and goes straight to finishSegments, which drops
                // the entry from the cache.
                if (cached.getStartOffset() == 0 || cached.getEndOffset() == 0)
                    finishSegments(cached);
                else {
                    disposable = new ViewedSegmentsRequest(
                            cached.getSegments(),
                            cached.getStartOffset(),
                            cached.getEndOffset(),
                            cached.getVideoKey(), 0).toObservable().subscribe(new Consumer<Object>() {
                        @Override
                        public final void accept(Object o) {
                            // Only success reaches finishSegments; on error the entry is left in
                            // the cache.
                            finishSegments(cached);
                        }
                    }, RxErrors.errorConsumer());
                }
            } else pending.add(cached);
    }

    private void finishSegments(@NonNull CachedVideoViewedSegments cached) {
        // Clearing the slot first lets drainPending start the next request right away.
        disposable = null;
        if (!pending.isEmpty())
            drainPending();
        Pair<Integer, Integer> sourceWhere = new Pair<>(cached.getStartOffset(), cached.getEndOffset());
        ViewedSegmentsCache.Companion.getInstance().remove(sourceWhere);
    }

    public final void restoreCache() {
        if (!loaded) {
            ViewedSegmentsCache cacheHelper = ViewedSegmentsCache.Companion.getInstance();
            loaded = cacheHelper.load();
            if (loaded) {
                // Cached entries move into pending and the cache is emptied; saveSegment then
                // closes each open range and writes the entry back before drainPending uploads it.
                pending.addAll(cacheHelper.getAll());
                cacheHelper.clear();
                for (CachedVideoViewedSegments m : pending)
                    saveSegment(m);
                drainPending();
            }
        }
    }

    public final void flushSegments(Pair<Integer, Integer> where) {
        // Closes and persists the open range for that key without uploading; an unknown key is
        // ignored.
        CachedVideoViewedSegments segments = ViewedSegmentsCache.Companion.getInstance().get(where);
        if (segments != null) saveSegment(segments);
    }

    public final void createSegments(Pair<Integer, Integer> sourceWhere, String videoKey) {
        // Leftovers from earlier runs are loaded before the new entry is stored.
        restoreCache();
        CachedVideoViewedSegments segments = new CachedVideoViewedSegments(
                sourceWhere.first, sourceWhere.second, videoKey);
        ViewedSegmentsCache.Companion.getInstance().save(segments);
    }

    public final void updateSegment(Pair<Integer, Integer> sourceWhere, String videoKey, int position) {
        // A missing entry is rebuilt here but reaches the cache only through a save below.
        CachedVideoViewedSegments cached = ViewedSegmentsCache.Companion.getInstance().get(sourceWhere);
        if (cached == null)
            cached = new CachedVideoViewedSegments(
                    sourceWhere.first, sourceWhere.second, videoKey
            );
        Range range = cached.getCurrentRange();
        // A position before the range end means a seek back, so the range watched so far is
        // closed and a new range starts there. Moving forward, even by a jump, only extends the
        // current range.
        if (range == null || range.getEnd() > position) {
            // With range 10..40, position 25 saves 10..40 and starts 25..25, while position 60
            // only makes it 10..60.
            saveSegment(cached);
            cached.setCurrentRange(new Range(position, position));
        } else range.setEnd(position);
        // persist at most once every 10 seconds
        if (SystemClock.elapsedRealtime() - lastSaveTime > 10000) {
            ViewedSegmentsCache.Companion.getInstance().save(cached);
            lastSaveTime = SystemClock.elapsedRealtime();
        }
    }

    public final void uploadSegments(Pair<Integer, Integer> sourceWhere) {
        // Unknown keys are ignored; a known entry has its open range closed and is then sent or
        // queued.
        CachedVideoViewedSegments cached = ViewedSegmentsCache.Companion.getInstance().get(sourceWhere);
        if (cached != null)
            upload(cached);
    }
}
