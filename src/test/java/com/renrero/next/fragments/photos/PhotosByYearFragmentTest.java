/*
 * Feeds PhotosByYearFragment two batches of photos through onPhotosAdded directly and checks the
 * year sections it builds. takenIn dates each photo mid-June of the given year, in the default
 * time zone, so it lies well inside that year.
 */
package com.renrero.next.fragments.photos;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import com.renrero.next.ApiServerTest;
import com.vk.dto.common.Image;
import com.vk.dto.photo.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;

/** Photos fall into a section a year; a page that goes on with the last year grows its section. */
public class PhotosByYearFragmentTest extends ApiServerTest {

    /**
     * Calendar.clear zeroes the time fields before the date is set, and the result is stored in
     * Photo.date as Unix seconds cast to int.
     */
    private static Photo takenIn(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JUNE, 15);
        Photo photo = new Photo(Image.EMPTY);
        photo.date = (int) (c.getTimeInMillis() / 1000);
        return photo;
    }

    @Test
    public void groupsPagesByYear() {
        signIn(1);
        PhotosByYearFragment fragment = new PhotosByYearFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The first batch holds two 2019 photos; the second continues 2019 with one more and then
        // starts 2018.
        fragment.onPhotosAdded(Arrays.asList(takenIn(2019), takenIn(2019)));
        fragment.onPhotosAdded(Arrays.asList(takenIn(2019), takenIn(2018)));

        // Trace: positions 0 and 1 are 2019, and position 2 extends that section to end 3 instead
        // of opening a new one. Position 3 opens 2018, spanning 3 to 4, so start is inclusive and
        // end exclusive.
        assertEquals(2, fragment.sections.size());
        assertEquals("2019", fragment.sections.get(0).title);
        assertEquals(0, fragment.sections.get(0).start);
        assertEquals(3, fragment.sections.get(0).end);
        assertEquals("2018", fragment.sections.get(1).title);
        assertEquals(3, fragment.sections.get(1).start);
        assertEquals(4, fragment.sections.get(1).end);
    }
}
