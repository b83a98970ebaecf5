/*
 * Serves the gift catalog for an owner and item from an in-memory map, and goes to the network
 * only when the map holds no list for that key. A fetch fails at once while offline and is handed
 * to RetryWithDelay; each list that arrives is stored before it is emitted. sendGift builds a
 * deferred gift request. fetchCount is a separate static request that shares no state with the
 * rest.
 */
package com.renrero.next.live.events;

import com.renrero.next.NetworkStateReceiver;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.api.models.GiftSentResponse;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.api.video.LiveGetGifts;
import com.renrero.next.api.video.LiveSendGift;
import com.renrero.next.live.base.rx.RetryWithDelay;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class GiftRepository {

  private static volatile GiftRepository instance = null;
  /**
   * Keyed by VideoOwner.getKey(ownerId, itemId). count is not part of the key, so a stored list is
   * returned whatever count is passed.
   */
  private final Map<String, List<CatalogedGift>> giftsCache;
  private final Random random;

  public static Observable<Integer> fetchCount() {
    return new com.renrero.next.api.account.AccountGetCount().toObservable();
  }

  private GiftRepository() {
    this.giftsCache = new HashMap();
    this.random = new Random();
  }

  public static GiftRepository getInstance() {
    if (instance == null) {
      synchronized (GiftRepository.class) {
        if (instance == null) {
          instance = new GiftRepository();
        }
      }
    }
    return instance;
  }

  public final Observable<List<CatalogedGift>> getGifts(final int ownerId, final int itemId, final int count) {
    final String key = VideoOwner.getKey(ownerId, itemId);
    // The map is checked when getGifts is called, not on subscription. Two calls made before the
    // first fetch succeeds both go to the network.
    if (giftsCache.get(key) == null) {
    return Observable.defer(new Callable<ObservableSource<List<CatalogedGift>>>() {

      @Override
      public final ObservableSource<List<CatalogedGift>> call() throws Exception {
        if (NetworkStateReceiver.isConnected()) {
          return new LiveGetGifts(ownerId, itemId, count).toObservable();
        }
        return Observable.error(new Throwable());
      }
    }).map(new Function<List<CatalogedGift>, List<CatalogedGift>>() {
      @Override
      public final List<CatalogedGift> apply(List<CatalogedGift> list) throws Exception {
       giftsCache.put(key, list);
       return list;
      }
    }).retryWhen(new RetryWithDelay(5000));
    } else {
            return Observable.just(giftsCache.get(key));
    }
  }

  public final Observable<GiftSentResponse> sendGift(final int ownerId, final int itemId, final int giftId) {
    // nonce is drawn once per sendGift call. Every subscription to the deferred source builds a
    // new LiveSendGift with that same nonce and the current counter[0].
    final int nonce = this.random.nextInt();
    final int[] counter = new int[] {0};
    return Observable.defer(new Callable<ObservableSource<GiftSentResponse>>() {
        @Override
        public final ObservableSource<GiftSentResponse> call() throws Exception {
          return new LiveSendGift(itemId, ownerId, giftId, nonce, counter[0]).toObservable();
        }
    });
  }

}
