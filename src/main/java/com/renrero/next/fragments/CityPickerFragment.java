/*
 * Builds the city list for the search dialog as a CityAdapter set up from the arguments: country,
 * whether to show a none entry and, when the static_cities key is present, a fixed list passed in
 * that mode.
 */
package com.renrero.next.fragments;

import android.widget.ListAdapter;

import com.vk.dto.common.City;
import com.renrero.next.data.adapters.CityAdapter;

public final class CityPickerFragment extends SearchDialogFragment<City>{

	@Override
	public final ListAdapter createAdapter(){
		boolean showOnlySpecified=getArguments().containsKey("static_cities");
		CityAdapter adapter=new CityAdapter(showOnlySpecified);
		adapter.setCountry(getArguments().getInt("country"));
		adapter.setShowNone(getArguments().getBoolean("show_none"));
		if(showOnlySpecified)
			adapter.setCities(getArguments().getParcelableArrayList("static_cities"));
		return adapter;
	}

	public interface CityPickerListener extends ItemPickedListener{}
}
