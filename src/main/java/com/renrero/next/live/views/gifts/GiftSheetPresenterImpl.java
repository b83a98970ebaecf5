/*
 * Holds the sheet's state between the view and GiftRepository: the adapter's list of gifts, the
 * one selected gift and three requests. Each request keeps its Disposable only while it runs, and
 * the field is nulled when it finishes or fails. cancelLoading, cancelSending and release dispose
 * of whichever are still running. Results are observed on the main thread, so the callbacks touch
 * the fields and the view there.
 */
package com.renrero.next.live.views.gifts;

import android.os.Bundle;

import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.fragments.ProfileFragment2;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.api.models.GiftSentResponse;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.events.GiftRepository;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The gift sheet of a live broadcast: loads the gifts that can be sent to it (once the sheet is
 * laid out without them) and the viewer's balance, keeps the tapped gift, and sends it to the
 * broadcast, paid from the balance (one the balance can't pay opens the balance screen).
 */
public final class GiftSheetPresenterImpl implements GiftSheetContract.GiftSheetPresenter {
    private final VideoFile video;
    private final UserProfile currentUser;
    private final GiftSheetContract.GiftSheetView view;
    private final GiftAdapter adapter;
    private CatalogedGift selectedGift;
    private LiveStatNew stat;
    /**
     * Each is non-null only while its request runs; a non-null sending also blocks a second send.
     */
    private Disposable giftsLoad, balanceLoad, sending;

    public GiftSheetPresenterImpl(VideoFile video, UserProfile currentUser, GiftSheetContract.GiftSheetView view) {
        this.video = video;
        this.currentUser = currentUser;
        this.view = view;
        // The adapter gets this presenter, and refreshGifts fills its list in place.
        this.adapter = new GiftAdapter(this);
    }

    @Override
    public CatalogedGift getSelectedGift() {
        return selectedGift;
    }

    /** A second tap on the chosen gift unselects it; the send button follows the choice. */
    @Override
    public void selectGift(CatalogedGift gift) {
        List<CatalogedGift> gifts = adapter.getGifts();
        // The old choice is unselected first; indexOf finds it in the adapter's list by equals.
        if (selectedGift != null) {
            adapter.setItemSelected(gifts.indexOf(selectedGift), false);
        }
        // With A chosen, tapping B turns A off and B on; tapping A instead turns A off and leaves
        // nothing chosen.
        selectedGift = gift == selectedGift ? null : gift;
        if (selectedGift != null) {
            adapter.setItemSelected(gifts.indexOf(selectedGift), true);
        }
        // The send button is on exactly when a gift stays chosen.
        view.setButtonSelectedState(selectedGift != null);
    }

    @Override
    public void sendGift() {
        // With nothing chosen, or a send already running, a tap does nothing.
        if (selectedGift == null || sending != null) {
            return;
        }
        // The price is read now, since the choice can change or be cleared before an error
        // arrives.
        final int price = selectedGift.price;
        sending = GiftRepository.getInstance().sendGift(video.oid, video.vid, selectedGift.gift.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GiftSentResponse>() {
                    @Override
                    public void accept(GiftSentResponse response) {
                        sending = null;
                        if (response.success) {
                            // Passing the chosen gift again clears the choice through the same
                            // toggle as a second tap, before the sheet hides.
                            selectGift(selectedGift);
                            view.setHidden(true);
                        } else {
                            ToastUtils.show(R.string.live_comment_some_error);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        sending = null;
                        // Code 504: the balance can't pay; the balance screen tells how many votes the gift needs.
                        if (throwable instanceof VKApiExecutionException && ((VKApiExecutionException) throwable).getCode() == 504) {
                            Bundle b = new Bundle();
                            b.putInt("requiredBalance", price);
                            new NavigationBuilder(ProfileFragment2.class, b).start(view.getContext());
                            return;
                        }
                        ToastUtils.show(R.string.live_comment_some_error);
                    }
                });
    }

    @Override
    public void cancelSending() {
        if (sending != null) {
            sending.dispose();
            sending = null;
        }
    }

    @Override
    public void cancelLoading() {
        if (giftsLoad != null) {
            giftsLoad.dispose();
            giftsLoad = null;
        }
        if (balanceLoad != null) {
            balanceLoad.dispose();
            balanceLoad = null;
        }
    }

    @Override
    public void refreshGifts() {
        // A refresh replaces any load in flight instead of running beside it.
        if (giftsLoad != null) {
            giftsLoad.dispose();
        }
        view.setProgress(true);
        giftsLoad = GiftRepository.getInstance().getGifts(video.oid, video.vid, currentUser.uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CatalogedGift>>() {
                    @Override
                    public void accept(List<CatalogedGift> gifts) {
                        giftsLoad = null;
                        // The adapter's list is emptied and refilled in place, then handed to the
                        // view again, so the view shows the new gifts.
                        adapter.getGifts().clear();
                        adapter.getGifts().addAll(gifts);
                        view.setAdapter(adapter);
                        view.setProgress(false);
                        view.onGiftsLoaded();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        giftsLoad = null;
                        // On failure the old gifts stay, and only the progress goes away.
                        view.setProgress(false);
                    }
                });
    }

    @Override
    public void loadBalance() {
        if (balanceLoad != null) {
            balanceLoad.dispose();
        }
        balanceLoad = GiftRepository.fetchCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer balance) {
                        balanceLoad = null;
                        view.setBalance(balance);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed load leaves the balance that was last shown.
                        balanceLoad = null;
                    }
                });
    }

    /** The sheet asks for its gifts once laid out, and for the balance when opened. */
    @Override
    public void onViewShown() {
    }

    @Override
    public void onViewHidden() {
        // Hiding the sheet stops a send in flight but lets the gift and balance loads finish.
        cancelSending();
    }

    @Override
    public LiveStatNew getStat() {
        return stat;
    }

    @Override
    public void setStat(LiveStatNew stat) {
        this.stat = stat;
    }

    @Override
    public void release() {
        // Every request is disposed, so none of their callbacks reach the view afterwards.
        cancelLoading();
        cancelSending();
    }
}
