/*
 * Groups the loaded photos into sections by calendar year, with one header and item range for each
 * run of photos that share a year, and rebuilds the adapter chain from those sections after each
 * page. When a new page's first photos fall in the same year as the last section, that section is
 * extended, so sections grow across pages; onReset clears them for a fresh build.
 */
package com.renrero.next.fragments.photos;

import com.vk.dto.photo.Photo;
import com.renrero.next.R;

import java.util.Calendar;
import java.util.List;

public final class PhotosByYearFragment extends PhotoListFragment {
    private Calendar calendar = Calendar.getInstance();

    /**
     * Converts a timestamp in seconds to a year in the device's default time zone, reusing one
     * Calendar instance.
     */
    private int photoYear(int time) {
        calendar.setTimeInMillis(time * 1000L);
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public void onPhotosAdded(List<Photo> result) {
        // Picks up where the previous page stopped, from the year of the last photo in the last
        // section; with no sections, 0 makes the first photo open a section.
        int lastYear = sections.size() == 0 ? 0 : photoYear(photos.get(sections.get(sections.size() - 1).end - 1).date);
        PhotoSection section = sections.size() == 0 ? null : sections.get(sections.size() - 1);
        int index = section != null ? section.end : 0;
        for (Photo photo : result) {
            int year = photoYear(photo.date);
            // A year change closes the current section at index and starts a new one there, e.g.
            // photos from 2020, 2020 and 2019 starting at index 10 give ranges of 2 and 1 starting
            // at 10 and 12.
            if (year != lastYear) {
                if (section != null) {
                    section.range = new ItemRange(section.start, index - section.start);
                    section.end = index;
                    // A section continued from an earlier page is already in the list and is not
                    // added twice.
                    if (!sections.contains(section)) {
                        sections.add(section);
                    }
                }
                section = new PhotoSection();
                section.title = getString(R.string.year_x, year);
                section.header = new SectionHeader(section.title);
                section.start = index;
            }
            lastYear = year;
            index++;
        }
        // Closes the last open section; on an empty page this only rewrites the last section with
        // the same bounds.
        if (section != null) {
            section.range = new ItemRange(section.start, index - section.start);
            section.end = index;
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }

        super.onPhotosAdded(result);

        adapter.removeAllAdapters();
        if (hasHeader)
            adapter.addAdapter(new ProgressItem());
        for (PhotoSection s : sections) {
            adapter.addAdapter(s.header);
            adapter.addAdapter(s.range);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        sections.clear();
    }
}
