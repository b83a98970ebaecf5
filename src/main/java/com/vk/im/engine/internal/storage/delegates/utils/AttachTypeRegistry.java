/*
 * Assigns each supported Attach subclass two integers: a fixed type id from a lookup table, and an
 * item id read from the attachment's own fields. getTypeId finds the type id by exact runtime
 * class, while getAttachId walks an instanceof chain, so the two can disagree for a subclass of a
 * listed type. Both throw UnsupportedOperationException for a type they do not know, so a new
 * Attach subclass needs an entry in the table and a branch in getAttachId.
 */
package com.vk.im.engine.internal.storage.delegates.utils;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachArticle;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachCall;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachGiftSimple;
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.attaches.AttachMap;
import com.vk.im.engine.models.attaches.AttachMarket;
import com.vk.im.engine.models.attaches.AttachMoneyRequest;
import com.vk.im.engine.models.attaches.AttachMoneyTransfer;
import com.vk.im.engine.models.attaches.AttachPlaylist;
import com.vk.im.engine.models.attaches.AttachPodcastEpisode;
import com.vk.im.engine.models.attaches.AttachPoll;
import com.vk.im.engine.models.attaches.AttachSticker;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachUnsupported;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.attaches.AttachWall;
import com.vk.im.engine.models.attaches.AttachWallReply;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AttachTypeRegistry {

    /**
     * Single shared instance; the private constructor keeps it the only one, and the class holds
     * no mutable state.
     */
    public static final AttachTypeRegistry INSTANCE = new AttachTypeRegistry();

    /**
     * Type ids run from 1 to 23, one per class with none reused; the map is built once at class
     * load and keyed by exact Class objects.
     */
    private static final Map<Class<? extends Attach>, Integer> ATTACH_TYPE_IDS = MapsKt.mapOf(
            TuplesKt.to(AttachArticle.class, 1),
            TuplesKt.to(AttachAudio.class, 2),
            TuplesKt.to(AttachAudioMsg.class, 3),
            TuplesKt.to(AttachCall.class, 4),
            TuplesKt.to(AttachDoc.class, 5),
            TuplesKt.to(AttachGiftSimple.class, 6),
            TuplesKt.to(AttachGiftStickersProduct.class, 7),
            TuplesKt.to(AttachGraffiti.class, 8),
            TuplesKt.to(AttachImage.class, 9),
            TuplesKt.to(AttachLink.class, 10),
            TuplesKt.to(AttachMap.class, 11),
            TuplesKt.to(AttachMarket.class, 12),
            TuplesKt.to(AttachMoneyRequest.class, 13),
            TuplesKt.to(AttachMoneyTransfer.class, 14),
            TuplesKt.to(AttachPlaylist.class, 15),
            TuplesKt.to(AttachPoll.class, 16),
            TuplesKt.to(AttachSticker.class, 17),
            TuplesKt.to(AttachStory.class, 18),
            TuplesKt.to(AttachUnsupported.class, 19),
            TuplesKt.to(AttachVideo.class, 20),
            TuplesKt.to(AttachWall.class, 21),
            TuplesKt.to(AttachWallReply.class, 22),
            TuplesKt.to(AttachPodcastEpisode.class, 23));

    private AttachTypeRegistry() {

    }

    /**
     * Passes attach.getClass(), so the lookup uses the concrete runtime class; a null attach fails
     * with NullPointerException before any lookup.
     */
    public int getTypeId(Attach attach) {
        return getTypeId(attach.getClass());
    }

    public static int getTypeId(Class<? extends Attach> type) {
        // A miss returns null, including for a subclass of a listed class, because Class keys
        // match by identity and not by inheritance.
        Integer id = ATTACH_TYPE_IDS.get(type);
        if (id == null) {
            throw new UnsupportedOperationException("Unknown attach type: " + type.getSimpleName());
        }
        return id;
    }

    /**
     * Branches are tested in order and the first instanceof match wins, so a subclass of a listed
     * type takes its parent's branch here even though getTypeId rejects it. The result is the
     * item's own id, or 0 for types that carry none.
     */
    public int getAttachId(Attach attach) {
        if (attach instanceof AttachArticle) {
            return ((AttachArticle)attach).getId();
        } else if (attach instanceof AttachAudio) {
            return ((AttachAudio)attach).getId();
        } else if (attach instanceof AttachAudioMsg) {
            return ((AttachAudioMsg)attach).getId();
        } else if (attach instanceof AttachCall) {
            // Call, link, map, unsupported, wall and wall-reply attachments return 0 instead of
            // reading a field.
            return 0;
        } else if (attach instanceof AttachDoc) {
            return ((AttachDoc)attach).getId();
        } else if (attach instanceof AttachGiftSimple) {
            // Gift and sticker-product attachments use their remote id and product id rather than
            // a getId accessor.
            return ((AttachGiftSimple)attach).getRemoteId();
        } else if (attach instanceof AttachGiftStickersProduct) {
            return ((AttachGiftStickersProduct)attach).getStickersProductId();
        } else if (attach instanceof AttachGraffiti) {
            return ((AttachGraffiti)attach).getId();
        } else if (attach instanceof AttachImage) {
            return ((AttachImage)attach).getId();
        } else if (attach instanceof AttachLink) {
            return 0;
        } else if (attach instanceof AttachMap) {
            return 0;
        } else if (attach instanceof AttachMarket) {
            return ((AttachMarket)attach).getId();
        } else if (attach instanceof AttachMoneyRequest) {
            // Money requests and polls keep the id on a nested object, which is read through its
            // getter.
            return ((AttachMoneyRequest)attach).getRequest().getId();
        } else if (attach instanceof AttachMoneyTransfer) {
            return ((AttachMoneyTransfer)attach).getId();
        } else if (attach instanceof AttachPlaylist) {
            return ((AttachPlaylist)attach).getId();
        } else if (attach instanceof AttachPoll) {
            return ((AttachPoll)attach).getPoll().getId();
        } else if (attach instanceof AttachSticker) {
            return ((AttachSticker)attach).getId();
        } else if (attach instanceof AttachStory) {
            return ((AttachStory)attach).getId();
        } else if (attach instanceof AttachUnsupported) {
            return 0;
        } else if (attach instanceof AttachVideo) {
            return ((AttachVideo)attach).getId();
        } else if (attach instanceof AttachWall) {
            return 0;
        } else if (attach instanceof AttachWallReply) {
            return 0;
        } else if (attach instanceof AttachPodcastEpisode){
            return ((AttachPodcastEpisode)attach).getId();
        } else {
            throw new UnsupportedOperationException("Unknown attach type: " + this);
        }
    }
}
