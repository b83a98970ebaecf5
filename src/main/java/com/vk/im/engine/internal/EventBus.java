/*
 * Broadcasts engine events through one shared subject: each dispatch stamps the sender onto the
 * event and then emits it, so observers receive only events emitted after they subscribe, with no
 * replay.
 */
package com.vk.im.engine.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import com.vk.im.engine.events.EngineEvent;

import java.util.Collection;

public final class EventBus {

  /**
   * toSerialized lets several threads call onNext concurrently without breaking the stream's
   * one-at-a-time delivery contract.
   */
  private final Subject<EngineEvent> subject = PublishSubject.<EngineEvent>create().toSerialized();

  public final Observable<EngineEvent> getSubject() {
    return subject;
  }

  public final void dispatch(@Nullable Object sender, @NonNull EngineEvent event) {
    event.setSender(sender);
    subject.onNext(event);
  }

  public final void dispatchAll(@Nullable Object sender, @NonNull Collection<EngineEvent> events) {
    for (EngineEvent event : events) {
      event.setSender(sender);
      subject.onNext(event);
    }
  }

}
