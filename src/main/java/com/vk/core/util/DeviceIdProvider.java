/*
 * Resolves a device id once per process and persists it. Lookups go in order: the in-memory copy,
 * the value saved through SystemPrefs, DeviceID.DevicecID(), the Play Services instance id, then a
 * random UUID. Only a newly resolved id is written back, and the synchronized method makes
 * concurrent first calls produce a single id.
 */
package com.vk.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.htc.htc600.htc600for4pda.DeviceID;

import java.util.UUID;

public final class DeviceIdProvider
{
	private static volatile String deviceId;

	public static synchronized @NonNull String getDeviceId(Context context)
	{
		if (deviceId != null)
			return deviceId;
		
		SystemPrefs prefs = new SystemPrefs();
		
		deviceId = prefs.getSystemDeviceId();
		
		if (deviceId.isEmpty())
		{
			ContentResolver contentResolver;
			contentResolver = context.getContentResolver();
			
			String id;
			id = DeviceID.DevicecID();

			if (TextUtils.isEmpty(id))
			{
					id = InstanceID.getInstance(context).getId();
			}

			deviceId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id; 
				
			prefs.setSystemDeviceId(deviceId);
		}

		return deviceId;
	}
}
