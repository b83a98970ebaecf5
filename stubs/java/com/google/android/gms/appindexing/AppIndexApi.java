package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Stand-in for App Indexing's page view calls (see AppIndex): no indexing service here, so nothing is recorded.
 */
public class AppIndexApi {

    /** A link from the viewed page to another app page. */
    public static final class AppIndexingLink {
    }

    public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<AppIndexingLink> outLinks) {
    }

    public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
    }
}
