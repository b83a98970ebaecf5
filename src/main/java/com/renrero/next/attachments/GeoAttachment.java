package com.renrero.next.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vk.newsfeed.json.JsonAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place attached to a post: a point on the map, with the place's title, its address and a
 * picture of the map around it.
 */
public class GeoAttachment extends DefaultAttachment implements JsonAttachment {
    /** 1 a place, 2 a check-in, 3 a location; any other value a plain point. */
    public int type;
    public String title;
    public String address;
    public double lat;
    public double lon;
    public String imageUrl;

    @Override
    public JSONObject toJson() throws JSONException {
        return JsonAttachment.JsonAttachmentSerializer.serializeType(this);
    }

    /**
     * Shows the place in the map app.
     */
    public static void open(Context context, GeoAttachment geo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + geo.lat + "," + geo.lon + "?q=" + geo.lat + "," + geo.lon));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no map app here
        }
    }
}
