/*
 * When the gift request started by StoreItemHolder succeeds, opens the gift-send dialog. It passes
 * the holder's context, the user ids from its gift policy, the returned gift and its votes, and
 * the "store" referrer.
 */
package com.renrero.next.fragments.stickers;

import com.vk.api.gifts.GetCatalogedGift;
import com.renrero.next.fragments.gifts.GiftSendDialog;

import io.reactivex.functions.Consumer;

final class ShowGiftDialogConsumer implements Consumer<GetCatalogedGift.Result> {
    final StoreItemHolder holder;

    ShowGiftDialogConsumer(StoreItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(GetCatalogedGift.Result result) throws Exception {
        GiftSendDialog.show(holder.itemView.getContext(), holder.giftPolicy.userIds, result.gift, result.votes, "store");
    }
}
