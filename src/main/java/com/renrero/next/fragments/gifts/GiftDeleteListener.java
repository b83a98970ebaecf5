/*
 * Deletes one gift once the user confirms the dialog. It sends a DeleteGift request for the held
 * item. Only on a true result does it remove that item from the fragment's list, refresh the list
 * and show a short toast.
 */
package com.renrero.next.fragments.gifts;

import android.content.DialogInterface;
import android.widget.Toast;

import com.vk.api.gifts.DeleteGift;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.models.GiftItem;

final class GiftDeleteListener implements DialogInterface.OnClickListener {
	final GiftsFragment2 fragment;
	final GiftItem item;

	GiftDeleteListener(GiftsFragment2 fragment, GiftItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DeleteGift(item)
				.execute(new ApiCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						// A false result leaves the list and the screen unchanged.
						if (result) {
							fragment.items.remove(item);
							fragment.updateList();
							Toast.makeText(fragment.getActivity(), R.string.gift_deleted_successfully, Toast.LENGTH_SHORT).show();
						}
					}
		}).withContext(fragment.getActivity())
				.build();
	}
}
