/*
 * Puts a CropImageView into an activity at 800 by 1200 with a 400 by 300 bitmap, and a listener
 * that counts crop changes and records whether cropping is enabled. After layout and a pre-draw
 * dispatch, the FIRST_PRESET crop has aspect 1 and cropping is enabled. rotateLeft then sets a
 * base rotation of -90 and reports at least one change. The second test rotates and resets before
 * any layout and expects no controller yet.
 */
package com.vk.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void squarePresetCropsSquareAndRotationTellsTheDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = new CropImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(800, 1200));
        final int[] changes = {0};
        final boolean[] cropEnabled = {false};
        view.setDelegate(new CropImageView.CropListener() {
            @Override public void onCropChanged() { changes[0]++; }
            @Override public void setCropEnabled(boolean enabled) { cropEnabled[0] = enabled; }
            @Override public void setTouchEnabled(boolean enabled) { }
        });
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.setCropBitmap(bitmap, new ImageTransform(400, 300), CropOptions.FIRST_PRESET, true, true);
        view.measure(800, 1200);
        view.layout(0, 0, 800, 1200);
        // The pre-draw dispatch, done by hand after measure and layout, is what the checks below
        // rely on. Without it, as the second test shows, there is no controller.
        view.getViewTreeObserver().dispatchOnPreDraw();

        assertNotNull(view.getCropController());
        assertEquals(1f, view.getCropOverlay().getCropAspectRatio(), 0.01f);
        assertTrue(cropEnabled[0]);

        // A rotation turns the crop to the image's new aspect and tells the delegate.
        int before = changes[0];
        view.rotateLeft();
        assertEquals(-90f, view.getCropController().getTransform().getBaseRotation(), 0f);
        assertTrue(changes[0] > before);
    }

    @Test
    public void rotationBeforeTheFirstDrawDoesNotCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = new CropImageView(activity);
        view.setCropBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), new ImageTransform(400, 300), CropOptions.FREE, true, true);
        // With no layout yet, rotateLeft and resetRotation must both run without a controller.
        view.rotateLeft();
        view.resetRotation();
        assertNull(view.getCropController());
    }
}
