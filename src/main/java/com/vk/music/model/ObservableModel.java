/*
 * Base for models with a lazily created observer list whose notifications run on the main thread.
 * Subclasses hand notifyObservers a Notifier that calls the right observer method.
 */
package com.vk.music.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableModel<Observer> implements Observable {
	private List<Observer> observers;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void clear() {
		if(observers != null) {
			observers.clear();
		}
	}

	protected final void notifyObservers(@NonNull final Notifier<Observer> notifier) {
		if(observers != null) {
			// The list is read when the Runnable runs, not when it is posted, so observers added
			// or removed in between decide who hears it. Before any addObserver, nothing is
			// posted.
			handler.post(new Runnable() {
				@Override
				public final void run() {
					for(Observer it : observers) {
						notifier.notifyObserver(it);
					}
				}
			});
		}
	}

	public void removeObserver(@NonNull final Observer observer) {
		if(observers != null) {
			observers.remove(observer);
		}
	}

	public void addObserver(@NonNull final Observer observer) {
		if(observers == null) {
			observers = new LinkedList<>();
		}

		observers.add(observer);
	}

	/**
	 * Lifecycle hooks; a model overrides those it acts on.
	 */
	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	public void resume() {
	}

	public interface Notifier<T> {
		void notifyObserver(T observer);
	}
}
