package com.renrero.next.live.events;

import com.renrero.next.utils.L;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.processors.PublishProcessor;

/**
 * Process-wide bus. Every posted object is offered to all subscribers, and each one receives only
 * objects whose runtime class matches the class it asked for.
 */
public class EventBus {

  private static volatile EventBus instance = null;
  private final PublishProcessor<Object> processor = PublishProcessor.create();

  private EventBus() {
  }

  /**
   * Double-checked lazy init. The volatile field means a thread that skips the lock still sees a
   * fully built instance.
   */
  public static EventBus getInstance() {
    if (instance == null) {
      synchronized (EventBus.class) {
        if (instance == null) {
          instance = new EventBus();
        }
      }
    }

    return instance;
  }

  public final <T> Disposable subscribe(final Class<T> clazz, final Consumer<T> action) {
    PublishProcessor<Object> source = processor;
    // Only events of exactly the requested class are delivered.
    Predicate<Object> filter = new Predicate<Object>() {
      @Override
      public final boolean test(Object o) throws Exception {
        // This checks exact class equality rather than instanceof, so subscribing to a superclass
        // or interface receives none of its subclasses' events.
        return o.getClass().equals(clazz);
      }
    };
    Function<Object, T> cast = new Function<Object, T>() {
      @Override
      public final T apply(Object o) throws Exception {
        // This unchecked cast holds because the filter above passes only objects whose class
        // equals clazz.
        return (T) o;
      }
    };
    Flowable<T> mapped = source.filter(filter).map(cast)
            .doOnError(new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable throwable) throws Exception {
                  L.e("EVENTBUS_SERVICE", "eventbus error: " + throwable);
                }
            });
    // Events arriving faster than the subscriber requests are dropped.
    Flowable<T> dropping = mapped.onBackpressureDrop();
    // Errors go to the default error consumer, completion is ignored, and the subscriber asks
    // for unbounded items on subscribe.
    // The subscription is also the handle the caller disposes to stop receiving events.
    return dropping.subscribe(action, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
  }

  /**
   * A PublishProcessor keeps no history, so subscribers see only events posted after they
   * subscribed.
   */
  public final void post(Object event) {
    if (processor != null) {
      processor.onNext(event);
    }
  }

}
