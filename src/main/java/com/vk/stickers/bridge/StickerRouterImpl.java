/*
 * Singleton StickerRouter that maps each navigation request onto a sticker fragment. A pack known
 * only by id is fetched and then opened, a known item opens its details directly, the store
 * request shows MyStickersFragment, and a list of user ids starts the store builder with those ids
 * passed as gift users.
 */
package com.vk.stickers.bridge;

import android.app.Activity;
import android.content.Context;

import com.vk.dto.stickers.StickerStockItem;
import com.renrero.next.fragments.stickers.MyStickersFragment;
import com.renrero.next.fragments.stickers.StickersDetailsFragment;
import com.renrero.next.fragments.stickers.StickersStoreFragment;

import java.util.List;

public final class StickerRouterImpl implements StickerRouter {

    public static final StickerRouterImpl INSTANCE = new StickerRouterImpl();

    private StickerRouterImpl() {
    }

    @Override
    public final void openStickerDetails(int id, String ref, Activity activity){
        StickersDetailsFragment.fetchAndOpen(id, ref, activity, true);
    }

    @Override
    public final void openStickerPack(Context context, StickerStockItem item){
        StickersDetailsFragment.open(item, context);
    }

    @Override
    public final void openStickerStore(Context context, String ref){
        MyStickersFragment.show(context, ref);
    }

    @Override
    public final void openStickerBatch(Context context, List<Integer> uids){
        new StickersStoreFragment.Builder(context).withGiftUsers(uids).start(context);
    }

}
