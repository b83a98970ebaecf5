package com.vk.api.apps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.VKList;
import com.vk.dto.apps.AppsSection;

import org.junit.Test;

import java.util.List;

/**
 * The apps catalog comes as sections of applications, each with its icon in the sizes given; the
 * menu asks for the applications alone.
 */
public class AppsGetVkAppsTest extends ApiServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theCatalogAndTheMenuListTheApps() throws Exception {
        signIn(1);
        VKList<AppsSection> sections = (VKList<AppsSection>) new AppsGetVkApps("main", 0, 0).executeBlocking();
        ApiApplication app = sections.get(0).getItems().get(0);
        assertEquals("Recipes", app.title);
        assertTrue(app.icon.getImageByWidth(150).getUrl().contains("app1"));
        List<ApiApplication> menu = (List<ApiApplication>) new AppsGetFromMenu("html").executeBlocking();
        assertEquals(app.id, menu.get(0).id);
    }
}
