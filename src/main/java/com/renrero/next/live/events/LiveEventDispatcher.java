/*
 * Routes each LiveEventModel by its numeric type to the chat, like or donation presenter set on
 * the dispatcher. Events that need a user are first resolved through GroupsHelper.getUserProfile,
 * and the gift event is also matched against GiftRepository's catalog. Each such lookup's observer
 * stays in subscriptions until it ends or dispose cancels it. The chained setters must run before
 * dispatch for types that read owner or profile, and a presenter that is null when a result
 * arrives is skipped.
 */
package com.renrero.next.live.events;

import android.util.Pair;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.utils.L;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LiveEventDispatcher {

  private GroupsHelper cache;
  private GiftRepository giftRepository;
  private UserProfile profile;
  private Group group;
  VideoOwner owner;
  LiveChatContract.LiveChatPresenter chatListener;
  private LikeContract.LikePresenter feedListener;
  DonationContract.DonationPresenter giftListener;

  /**
   * Observers of lookups still running. Each removes itself on completion or error, and dispose
   * cancels the rest.
   */
  List<io.reactivex.observers.DisposableObserver> subscriptions = new ArrayList();

  private LiveEventDispatcher() {
    this.cache = GroupsHelper.getInstance();
    this.giftRepository = GiftRepository.getInstance();
  }

  public static LiveEventDispatcher create() {
    return new LiveEventDispatcher();
  }

  /**
   * Prefers the images set at size 256, then imageUrl, and only then formats stickerId into a
   * fixed sticker image address.
   */
  private static String getImageUrl(LiveEventModel event) {
    if (event.images != null) {
      return event.images.getUrl(256);
    }
    return event.imageUrl != null ? event.imageUrl: String.format("https://vk.com/images/stickers/%s/256b.png#stick", event.stickerId);
  }

  public final LiveEventDispatcher setProfile(UserProfile profile) {
    this.profile = profile;
    return this;
  }

  public final LiveEventDispatcher setGroup(Group group) {
    this.group = group;
    return this;
  }

  public final LiveEventDispatcher setOwner(VideoOwner owner) {
    this.owner = owner;
    return this;
  }

  public final LiveEventDispatcher setGiftListener(DonationContract.DonationPresenter listener) {
    this.giftListener = listener;
    return this;
  }

  public final LiveEventDispatcher setChatListener(LiveChatContract.LiveChatPresenter listener) {
    this.chatListener = listener;
    return this;
  }

  public final LiveEventDispatcher setFeedListener(LikeContract.LikePresenter listener) {
    this.feedListener = listener;
    return this;
  }

  /**
   * Types not matched below are ignored. Presenter fields are read when a lookup result arrives,
   * not when dispatch is called, so a listener set or cleared in between is the one that counts.
   */
  public final void dispatch(final LiveEventModel event) {
    switch (event.type) {
      case 1: {
        // The looked-up profile is written into event.user before the chat presenter shows the
        // event.
        io.reactivex.observers.DisposableObserver token = cache.getUserProfile(event.userId)
                .subscribeWith(new io.reactivex.observers.DisposableObserver<UserProfile>() {
                     @Override
                    public  void onComplete() {
                      subscriptions.remove(this);
                    }

                    @Override
                    public void onError(Throwable e) {
                      L.d(e);
                      subscriptions.remove(this);
                    }

                  @Override
                  public void onNext(UserProfile t) {
                    event.user = t;
                    if (chatListener != null) {
                      chatListener.showEvent(event);
                    }
                  }
                });
        subscriptions.add(token);
        return;
      }
      case 2: {
        // A nonzero stickerId sends the event to the like presenter with its image and the current
        // time; a zero stickerId makes it a chat comment.
        if (event.stickerId != 0) {
          if (feedListener != null) {
            feedListener.onLikeUrlEvent(event.userId, getImageUrl(event), System.currentTimeMillis(), false);
          }
        } else if (chatListener != null) {
          chatListener.addComment(event, false);
        }
        return;
      }
      case 3: {
        int uid = event.userId;
        // text is taken from the event now, so the later callback uses this value even if
        // event.text changes meanwhile.
        final String text = event.text;
        io.reactivex.observers.DisposableObserver token = cache.getUserProfile(uid)
                .subscribeWith(new io.reactivex.observers.DisposableObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile t) {
                      if (giftListener != null) {
                        giftListener.addSuperMessage(text, t);
                      }
                    }

                    @Override
                    public void onComplete() {
                      subscriptions.remove(this);
                    }

                    @Override
                    public void onError(Throwable t) {
                      L.d(t);
                      subscriptions.remove(this);
                    }
                });
        subscriptions.add(token);
        return;
      }
      case 5: {
        int id = event.userId;
        final int giftId = event.giftId;
        final int count = event.giftCount;
        Observable uidSource  = cache.getUserProfile(id);
        // zip pairs the first profile with the first matching gift as (gift, user) and emits only
        // once both have arrived. owner supplies ownerId and videoId for the catalog, and
        // profile.uid is passed as getGifts's count, so both must be set.
        io.reactivex.observers.DisposableObserver token = (io.reactivex.observers.DisposableObserver) Observable.zip(uidSource,
                        giftRepository.getGifts(owner.ownerId, owner.videoId, profile.uid)
                                .flatMap(new io.reactivex.functions.Function<List<CatalogedGift>, Observable<CatalogedGift>>() {

                                  @Override
                                  public final Observable<CatalogedGift> apply(List<CatalogedGift> list)
                                          throws Exception {
                                    // The first gift with the requested id, or an error if none matches.
                                    Iterator<CatalogedGift> iterator = list.iterator();
                                    while(iterator.hasNext()) {
                                      CatalogedGift gift = iterator.next();
                                      if (gift.gift.id == giftId) {
                                        return Observable.just(gift);
                                      }
                                    }
                                    // If no gift in the list has giftId, the zip ends with an
                                    // error: onError logs it and no gift is shown.
                                    throw new Exception();
                                  }
                                }),
          new io.reactivex.functions.BiFunction() {
            @Override
            public final Object apply(Object t1, Object t2) throws Exception {
              UserProfile user = (UserProfile)t1;
              CatalogedGift gift = (CatalogedGift)t2;
              return new Pair(gift, user);
            }
          }).subscribeWith(new io.reactivex.observers.DisposableObserver<Pair<CatalogedGift, UserProfile>>() {
          @Override
          public void onComplete() {
            subscriptions.remove(this);
          }

          @Override
          public void onError(Throwable throwable) {
            L.d(throwable);
            subscriptions.remove(this);
          }

          @Override
          public void onNext(Pair<CatalogedGift, UserProfile> gift) {
            if (giftListener != null) {
              // count comes from event.giftCount, read when dispatch ran.
              giftListener.addGift(gift.first, gift.second, count);
            }
          }
        });
        subscriptions.add(token);
        return;
      }
      case 7: {
        if (feedListener != null) {
          // Needs no lookup: the like presenter gets the user id and the current time.
          feedListener.onLikeEvent(event.userId, System.currentTimeMillis(), false);
        }
        return;
      }
      case 8: {
        if (chatListener != null) {
          chatListener.addEvent(event);
        }
        return;
      }
      // Types 10 and 11 share one path: after the lookup, the chat presenter gets the event along
      // with owner.group and owner.user, so owner must be set.
      case 10:
      case 11: {
        io.reactivex.observers.DisposableObserver token = cache.getUserProfile(event.userId)
            .subscribeWith(new io.reactivex.observers.DisposableObserver<UserProfile>() {
                @Override
                public void onNext(UserProfile t) {
                  event.user = t;
                  if (chatListener != null) {
                    chatListener.showOwnerEvent(event, owner.group, owner.user);
                  }
                }

                @Override
                public void onComplete() {
                  subscriptions.remove(this);
                }

                @Override
                public void onError(Throwable t) {
                  L.d(t);
                  subscriptions.remove(this);
                }
            });
        subscriptions.add(token);
        return;
      }
      case 12: {
        if (feedListener != null) {
          // The image address is built only when a like presenter is present.
          String imageUrl = getImageUrl(event);
          feedListener.onLikeUrlEvent(event.userId, imageUrl, System.currentTimeMillis(), false);
        }
        return;
      }
      case 13: {
        io.reactivex.observers.DisposableObserver token = cache.getUserProfile(event.userId)
            .subscribeWith(new io.reactivex.observers.DisposableObserver<UserProfile>() {
                @Override
                public void onComplete() {
                  subscriptions.remove(this);
                }

                @Override
                public void onError(Throwable throwable) {
                  L.d(throwable);
                  subscriptions.remove(this);
                }

                @Override
                public void onNext(UserProfile user) {
                  event.user = user;
                  if (chatListener != null) {
                    // owner.video is read when the profile arrives, so owner must be set by then.
                    chatListener.showVideoEvent(event, owner.video);
                  }
                }
            });
        subscriptions.add(token);
        return;
      }
    }
  }

  public final void dispose() {
    // Disposing cancels each running lookup so its callbacks no longer reach the presenters. clear
    // then empties the list, so no cancelled observer is kept.
    for (io.reactivex.observers.DisposableObserver token : subscriptions) {
      token.dispose();
    }
    subscriptions.clear();
  }
}
