/*
 * Backs a filterable city picker. getFilter's performFiltering builds a new list on the filter's
 * worker thread, and publishResults swaps that list into cities and refreshes the views. getCount,
 * getItem and getView therefore show only the last published result. setCountry, setShowNone and
 * setCities only change state that the next filtering reads, so a caller must filter again for a
 * change to show.
 */
package com.renrero.next.data.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.api.database.GetCities;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.City;
import com.vk.im.api.exceptions.VKApiExecutionException;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the city picker: those of the country that the server finds for the typed text, or,
 * when the list is given, those of it whose names hold the text. With "show none" a first row lets
 * the city be left unset (a city of id 0).
 */
public final class CityAdapter extends BaseAdapter implements Filterable {
    private final boolean showOnlySpecified;
    private int country;
    private boolean showNone;
    private List<City> specified = new ArrayList<>();
    /**
     * Starts empty, so the list shows nothing until a filtering has been published.
     */
    private List<City> cities = new ArrayList<>();

    public CityAdapter(boolean showOnlySpecified) {
        this.showOnlySpecified = showOnlySpecified;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setShowNone(boolean showNone) {
        this.showNone = showNone;
    }

    public void setCities(List<City> cities) {
        // A null list becomes an empty one, so the filtering loop needs no null check.
        this.specified = cities != null ? cities : new ArrayList<City>();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cities.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view).setText(getItem(position).title);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Null text is treated as blank, and surrounding spaces are dropped before
                // matching or querying.
                String q = text != null ? text.toString().trim() : "";
                List<City> found = new ArrayList<>();
                // The "none" row is offered only for blank text: "  " trims to "" and shows the
                // row first, while "Mos" does not.
                if (showNone && q.isEmpty()) {
                    City none = new City();
                    none.title = AppContextHolder.context.getString(R.string.city_none);
                    found.add(none);
                }
                if (showOnlySpecified) {
                    for (City city : specified) {
                        // The match is a case-insensitive substring test, so "mos" keeps "Moscow".
                        // Blank text keeps every given city.
                        if (city.title.toLowerCase().contains(q.toLowerCase())) found.add(city);
                    }
                } else {
                    try {
                        // The request is made here because performFiltering runs on the filter's
                        // worker thread, where waiting does not hold up the screen.
                        List<City> answer = new GetCities(country, q).executeBlocking();
                        if (answer != null) found.addAll(answer);
                    } catch (VKApiExecutionException e) {
                        // the server's cities are left out; the list shows what it has
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // The cast holds because results.values is always the found list built in
                // performFiltering.
                cities = (List<City>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
