/*
 * Builds a users.get call for one owner that asks for the crop_photo field, and turns the reply
 * into that photo plus a thumbnail rectangle. parseResponse takes the first user in the response
 * array and wraps its nested photo object. It then places the inner "rect" box inside the outer
 * "crop" box to get one rectangle as fractions of the whole photo. The photo and that rectangle
 * are returned together as a CropResult.
 */
package com.vk.api.crop;

import android.graphics.RectF;

import com.vk.api.base.ApiRequest;
import com.vk.dto.photo.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CropPhotoRequest extends ApiRequest {
    public CropPhotoRequest(int ownerId) {
        super("users.get");
        this.putParam("user_ids", ownerId);
        this.putParam("fields", "crop_photo");
        this.putParam("photo_sizes", 1);
    }

    @Override
    public final Object parseResponse(JSONObject json) throws JSONException {
        JSONArray response = json.optJSONArray("response");
        JSONObject respond = response.optJSONObject(0);
        JSONObject cropPhotoObject = respond.getJSONObject("crop_photo");
        Photo photo = new Photo(cropPhotoObject.optJSONObject("photo"));

        RectF thumbRect;
        // getJSONObject and getDouble throw JSONException when rect, crop or any of their eight
        // coordinates is absent, so a partial crop_photo fails the whole parse.
        JSONObject rect = cropPhotoObject.getJSONObject("rect");
        JSONObject crop = cropPhotoObject.getJSONObject("crop");
        double crop_x = crop.getDouble("x");
        double crop_x2 = crop.getDouble("x2");
        double crop_y = crop.getDouble("y");
        double crop_y2 = crop.getDouble("y2");
        double rect_x = rect.getDouble("x");
        double rect_x2 = rect.getDouble("x2");
        double rect_y = rect.getDouble("y");
        double rect_y2 = rect.getDouble("y2");
        // values are percents; rect is relative to crop
        double crop_width = (crop_x2 - crop_x) / 100.0;
        double crop_height = (crop_y2 - crop_y) / 100.0;
        // Example: crop x=10, x2=90 gives crop_width 0.8; rect x=25, x2=75 gives left 0.1 +
        // 0.25*0.8 = 0.3 and right 0.3 + 0.5*0.8 = 0.7.
        double left = crop_x / 100.0 + rect_x / 100.0 * crop_width;
        double top = crop_y / 100.0 + rect_y / 100.0 * crop_height;
        thumbRect = new RectF((float) left,
                (float) top,
                (float) (left + (rect_x2 - rect_x) / 100.0 * crop_width),
                (float) (top + (rect_y2 - rect_y) / 100.0 * crop_height));

        return new CropResult(photo, thumbRect);
    }

    /**
     * parseResponse is declared to return Object, so callers cast its result to this holder to
     * read the photo and rectangle.
     */
    public static final class CropResult {
        private final Photo photo;
        private final RectF rect;

        public CropResult(Photo photo, RectF rect) {
            this.photo = photo;
            this.rect = rect;
        }

        public final Photo getPhoto() {
            return this.photo;
        }

        public final RectF getRect() {
            return this.rect;
        }

    }
}
