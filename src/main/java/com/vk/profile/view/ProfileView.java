/*
 * Callbacks a profile screen implements to expose its context, hide loading, and show addresses,
 * an error or a location.
 */
package com.vk.profile.view;

import android.content.Context;
import android.location.Location;

import com.vk.dto.profile.Address;
import com.renrero.next.data.VKList;

public interface ProfileView {
   Context getContext();

   void hideLoading();

   void showAddresses(VKList<Address> addresses);

   void showError(Throwable error);

   void showLocation(Location location);
}
