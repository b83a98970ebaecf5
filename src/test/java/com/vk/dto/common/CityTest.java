/*
 * Checks that a City built from a JSON object keeps its id, title, region and important flag after
 * being marshalled to bytes and unmarshalled again with the class's own loader.
 */
package com.vk.dto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A city read from the API's answer comes back whole after it is parcelled to another screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    @Test
    public void aParsedCityIsParcelledWhole() throws Exception {
        // The JSON gives important as the number 1, and the last assertion shows it reads back as
        // true.
        final City city = new City(new JSONObject("{\"id\": 7, \"title\": \"Kazan\", \"region\": \"Tatarstan\", \"important\": 1}"));
        final City copy = (City) Serializer.unmarshall(Serializer.marshall(city), City.class.getClassLoader());
        assertEquals(7, copy.id);
        assertEquals("Kazan", copy.title);
        assertEquals("Tatarstan", copy.region);
        assertTrue(copy.important);
    }
}
