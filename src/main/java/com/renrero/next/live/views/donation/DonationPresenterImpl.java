/*
 * Turns incoming gifts and super messages into item views and shows them in the view one at a
 * time. addGift and addSuperMessage either merge a repeat into a queued item or build a new one.
 * showNext takes from the priority queue before the regular one. A shown item leaves after seven
 * seconds or when skipped, and the next one then appears. currentItem is the shared state: while
 * it is set, showNext does nothing, so a new arrival appears only after the current item is gone.
 * Timer callbacks run through a Handler on the thread that scheduled them.
 */
package com.renrero.next.live.views.donation;

import android.os.Handler;

import com.vk.dto.common.VideoFile;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.api.models.DonationTapEvent;
import com.renrero.next.live.api.models.GiftTapEvent;
import com.renrero.next.live.api.models.VideoDonationEvent;
import com.renrero.next.live.events.EventBus;
import com.renrero.next.live.events.GroupsHelper;
import com.renrero.next.live.views.donation.DonationContract.DonationPresenter;
import com.renrero.next.live.views.donation.DonationContract.DonationView;
import com.renrero.next.live.views.donation.item.DonationItemView;

import java.util.LinkedList;
import java.util.List;

public final class DonationPresenterImpl implements DonationPresenter {
    private final DonationView view;
    /**
     * Shared event bus; subscribeToUpdates posts to it.
     */
    private final EventBus donationCache;
    private final GroupsHelper giftSource;
    // Donation queue.
    private final LinkedList<DonationItemView> regularQueue;
    /**
     * Holds paid gifts and super messages; showNext checks it before regularQueue.
     */
    private final LinkedList<DonationItemView> priorityQueue;
    // Track periodic scheduler of deleting item views (by timeout).
    private Handler handler;
    private Runnable hideTask;
    // Current showing view.
    private DonationItemView currentItem;
    // Video the donations are shown for.
    private VideoFile userShopModel;
    private io.reactivex.disposables.Disposable disposable;

    /**
     * The video is stored as userShopModel and passed to every item's bind, where it goes to the
     * item's add-button presenter.
     */
    public DonationPresenterImpl(final VideoFile userModel, final DonationView view) {
        this.donationCache = EventBus.getInstance();
        this.giftSource = GroupsHelper.getInstance();
        this.regularQueue = new LinkedList<>();
        this.priorityQueue = new LinkedList<>();
        this.view = view;
        this.userShopModel = userModel;
    }

    @Override
    public void openProfile(final int userId) {
        // Reached from an item's avatar tap; the profile opens from the donation view's context.
        new ProfileActivities.ProfileBuilder(userId).open(view.getContext());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void subscribeToUpdates() {
        // Posts a gift-tap event, a donation-tap event and a video donation event for this video,
        // in that order; an item calls this when its gift image is tapped.
        donationCache.post(GiftTapEvent.create());
        donationCache.post(DonationTapEvent.create());
        donationCache.post(VideoDonationEvent.getInstance().forVideo(userShopModel));
    }

    @Override
    public void addGift(final CatalogedGift giftModel, final UserProfile userModel, final int realSendedPrice) {
        // answer records whether the gift merged into an existing item from the same user. The
        // priority queue is searched first, so a match there means the regular queue is never
        // searched.
        boolean answer = false;
        boolean currentMatched = false;
        if (priorityQueue.size() > 0)
            answer = stackMatching(priorityQueue, giftModel, userModel);
        if (!answer && regularQueue.size() > 0) {
            answer = stackMatching(regularQueue, giftModel, userModel);
        }
        // No match, so a new item is built; enqueue may still drop it if it is free and five free
        // items are already queued.
        if (!answer) {
            final DonationItemView item = new DonationItemView(view.getContext());
            item.setPresenter(this);
            item.bind(null, giftModel, userModel, realSendedPrice, userShopModel, GroupsHelper.isAvailableForLive(userModel));
            enqueue(item);
        }
        // The shown item is still in its queue, because showNext only peeks. A repeat of its gift
        // therefore already bumped its combo above. Example: user 7's gift 3 is on screen with
        // combo 1, and the same gift arrives again. stackMatching raises the combo to 2, showCombo
        // displays 2, and scheduleHide restarts the seven seconds.
        if (currentItem != null && currentItem.getUserModel() != null && currentItem.getGiftModel() != null && currentItem.getUserModel().uid == userModel.uid && currentItem.getGiftModel().gift.id == giftModel.gift.id) {
            currentMatched = true;
            currentItem.showCombo();
            scheduleHide();
        }
        // Otherwise try to show something; showNext returns at once while another item is on
        // screen.
        if (!currentMatched) {
            showNext();
        }
    }

    @Override
    public void addSuperMessage(final String superMessage, final UserProfile userModel) {
        // Bound with no gift and price 0; enqueue sends any item without a gift model to the
        // priority queue.
        final DonationItemView item = new DonationItemView(view.getContext());
        item.setPresenter(this);
        item.bind(superMessage, null, userModel, 0, userShopModel, GroupsHelper.isAvailableForLive(userModel));
        enqueue(item);
        showNext();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
        // Cancels the pending hide so the timer cannot dismiss or show items after release.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (handler != null && hideTask != null) {
            handler.removeCallbacks(hideTask);
            handler = null;
            hideTask = null;
        }
    }

    @Override
    public void clearQueues() {
        // Dismissing cancels each item's slide and detaches it, including the shown one, since it
        // is still queued. Clearing currentItem lets the next arrival show at once. A pending hide
        // timer is not cancelled here; when it fires, dismissCurrent finds nothing and showNext
        // shows whatever was queued since.
        for (final DonationItemView view : regularQueue) {
            view.dismiss();
        }
        for (final DonationItemView view : priorityQueue) {
            view.dismiss();
        }
        regularQueue.clear();
        priorityQueue.clear();
        currentItem = null;
    }

    @Override
    public void skipCurrent() {
        // Called when an item is tapped: the shown item slides away and the next queued one, if
        // any, takes its place with a fresh timer.
        dismissCurrent();
        showNext();
    }

    // Process queue, add new item for showing.
    private synchronized void enqueue(final DonationItemView item) {
        // Paid gifts and super messages go to the priority queue, free gifts to the regular one (at most five).
        if (item.getGiftModel() != null) {
            // A price of zero or less counts as free; a free gift that arrives while five are
            // queued is dropped and never shown.
            if (item.getRealSendedPrice() > 0) {
                this.priorityQueue.add(item);
            } else if (this.regularQueue.size() < 5) {
                this.regularQueue.add(item);
            }
        } else {
            // No gift model means a super message.
            this.priorityQueue.add(item);
        }
    }

    /**
     * Returns true after incrementing the combo of the first item in the queue with the same user
     * uid and gift id. Items without a user or gift, such as super messages, never match.
     */
    private static boolean stackMatching(final List<DonationItemView> queue, final CatalogedGift giftModel, final UserProfile userModel) {
        for (final DonationItemView existing : queue) {
            if (existing.getUserModel() == null || existing.getGiftModel() == null) continue;
            // If this gift from the same user, merge those.
            if (existing.getUserModel().uid == userModel.uid && existing.getGiftModel().gift.id == giftModel.gift.id) {
                existing.incrementCombo();
                return true;
            }
        }
        return false;
    }

    // Hide current item and drop it from the queues.
    private synchronized void dismissCurrent() {
        if (currentItem != null) {
            // slideIn moves the item one parent width to the right and detaches it when the
            // animation ends. It must also leave both queues, because showNext only peeked it and
            // would otherwise show it again.
            currentItem.slideIn();
            regularQueue.remove(currentItem);
            priorityQueue.remove(currentItem);
            currentItem = null;
        }
    }

    private void scheduleHide() {
        // Any pending hide is cancelled before a new one is posted, so only one timer stays live
        // and each call restarts the countdown.
        if (handler != null) {
            handler.removeCallbacks(this.hideTask);
            handler = null;
            hideTask = null;
        }
        this.hideTask = new Runnable() {
            @Override
            public final void run() {
                // Hide current.
                dismissCurrent();
                // Show next.
                showNext();
            }
        };
        // A Handler made with no arguments uses the calling thread's looper, so the hide task runs
        // on that thread.
        this.handler = new Handler();
        this.handler.postDelayed(hideTask, 7000);
    }

    // Get top item from queue, show in view.
    private synchronized void showNext() {
        // Only one item is shown at a time; it stays at the head of its queue until dismissCurrent
        // removes it.
        if (currentItem != null) return;
        if (!priorityQueue.isEmpty()) {
            currentItem = priorityQueue.peek();
        } else if (!regularQueue.isEmpty()) {
            currentItem = regularQueue.peek();
        }
        if (currentItem != null) {
            // The item is attached and then slides in from one parent width to the left; showCombo
            // displays a count if repeats were merged while it waited.
            view.addItem(currentItem);
            currentItem.slideOut();
            currentItem.showCombo();
            scheduleHide();
        }
    }
}
