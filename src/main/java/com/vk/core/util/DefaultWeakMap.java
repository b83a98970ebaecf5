/*
 * A WeakHashMap whose get returns a fixed default when the lookup yields null, either because the
 * key is absent or because it maps to null. The default is never stored, so containsKey and size
 * do not change, and keys stay weakly held as in WeakHashMap.
 */
package com.vk.core.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class DefaultWeakMap<K, V> extends WeakHashMap<K, V>
{
	private final V defaultValue;

	public DefaultWeakMap(V defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	@Override
	public final Set<Map.Entry<K,V>> entrySet()
	{
		return super.entrySet();
	}

	@Override
	public final V get(Object key)
	{
		V value;
		value = super.get(key);

		V result;
		result = value != null ?
				value :
					defaultValue;

					return result;
	}

	@Override
	public final Set<K> keySet()
	{
		return super.keySet();
	}

	@Override
	public final int size()
	{
		return super.size();
	}

	@Override
	public final Collection<V> values()
	{
		return super.values();
	}
}
