/*
 * Base for Google API client wrappers that are built with only the location services API.
 */
package com.vk.location

import android.content.Context
import com.google.android.gms.common.api.Api
import com.google.android.gms.location.LocationServices

abstract class GoogleLocationBase<T> protected constructor(context: Context) : GoogleApiClientBase<T>(context, arrayOf<Api<*>>(LocationServices.API))
