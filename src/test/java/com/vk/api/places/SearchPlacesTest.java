package com.vk.api.places;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.vk.core.common.VkPaginationList;
import com.vk.dto.common.GeoLocation;

import org.junit.Test;

/**
 * A place is found by a word of its title, with its address and position.
 */
public class SearchPlacesTest extends ApiServerTest {

    @Test
    public void aPlaceIsFoundByItsTitle() throws Exception {
        signIn(1);
        VkPaginationList<GeoLocation> found = new SearchPlaces(55.75, 37.61, 1, "harbour", 0, 20).executeBlocking();
        assertEquals(1, found.getItems().size());
        GeoLocation place = found.getItems().get(0);
        assertEquals("2 Quay Street", place.getAddress());
        assertEquals(55.76, place.getLatitude(), 1e-9);
    }
}
