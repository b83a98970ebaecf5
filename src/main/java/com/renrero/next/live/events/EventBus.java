package com.renrero.next.live.events;

import com.renrero.next.utils.L;

import io.reactivex.b.k;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureDrop;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.processors.PublishProcessor;

/**
 * Process-wide bus. Every posted object is offered to all subscribers, and each one receives only
 * objects whose runtime class matches the class it asked for.
 */
public class EventBus {

  private static volatile EventBus instance = null;
  private final PublishProcessor processor = PublishProcessor.b();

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

  public final <T> io.reactivex.disposables.b subscribe(final Class<T> clazz, final io.reactivex.b.g<T> action) {
    PublishProcessor source = processor;
    // Only events of exactly the requested class are delivered.
    k filter = new k<Object>() {
      @Override
      public final boolean a(Object o) throws Exception {
        // This checks exact class equality rather than instanceof, so subscribing to a superclass
        // or interface receives none of its subclasses' events.
        return o.getClass().equals(clazz);
      }
    };
    io.reactivex.internal.functions.a_2.a(filter, "predicate is null");
    io.reactivex.g filtered = io.reactivex.e.a_2.a(new io.reactivex.internal.operators.flowable.c(source, filter));
    io.reactivex.b.h cast = new io.reactivex.b.h<Object, T>() {
      @Override
      public final T a(Object o) throws Exception {
        // This unchecked cast holds because the filter above passes only objects whose class
        // equals clazz.
        return (T) o;
      }
    };
    io.reactivex.internal.functions.a_2.a(cast, "mapper is null");
    io.reactivex.g mapped = io.reactivex.e.a_2.a(new io.reactivex.internal.operators.flowable.d(filtered, cast))
            .a(new io.reactivex.b.g() {
                @Override
                public final void a(Object o) throws Exception {
                  Throwable throwable = (Throwable) o;
                  L.e("EVENTBUS_SERVICE", "eventbus error: " + throwable);
                }
            });
    // Events arriving faster than the subscriber requests are dropped.
    io.reactivex.g dropping = io.reactivex.e.a_2.a((io.reactivex.g) new FlowableOnBackpressureDrop(mapped));
    io.reactivex.b.g onError = Functions.f;
    io.reactivex.b.a_2 onComplete = Functions.c;
    FlowableInternalHelper.RequestMax onSubscribe = FlowableInternalHelper.RequestMax.INSTANCE;
    io.reactivex.internal.functions.a_2.a(action, "onNext is null");
    io.reactivex.internal.functions.a_2.a(onError, "onError is null");
    io.reactivex.internal.functions.a_2.a(onComplete, "onComplete is null");
    io.reactivex.internal.functions.a_2.a(onSubscribe, "onSubscribe is null");
    // Errors are sent to Functions.f, completion to Functions.c, and RequestMax asks for unbounded
    // items on subscribe.
    LambdaSubscriber subscriber = new LambdaSubscriber<>(action, onError, onComplete, onSubscribe);
    dropping.a(subscriber);
    // The subscriber is also the handle the caller disposes to stop receiving events.
    return subscriber;
  }

  /**
   * A PublishProcessor keeps no history, so subscribers see only events posted after they
   * subscribed.
   */
  public final void post(Object event) {
    if (processor != null) {
      processor.c(event);
    }
  }

}
