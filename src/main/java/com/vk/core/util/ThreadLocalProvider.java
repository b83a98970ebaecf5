/*
 * Gives each thread its own value: the provider runs the first time a thread calls get, and later
 * calls on that thread return the same value, null included.
 */
package com.vk.core.util;

import kotlin.jvm.functions.Function0;

public final class ThreadLocalProvider<T> implements LazyValue<T>
{
	private final ThreadLocal<T> threadLocal;

	private final Function0<T> provider;

	public ThreadLocalProvider(final Function0<? extends T> provider)
	{
		this.provider = (Function0<T>) provider;
		threadLocal = new ThreadLocal<T>()
		{
			@Override
			protected final T initialValue()
			{
				return getProvider().invoke();
			}
		};
	}

	@Override
	public final T get()
	{
		return threadLocal.get();
	}

	public final Function0<T> getProvider()
	{
		return provider;
	}
}
