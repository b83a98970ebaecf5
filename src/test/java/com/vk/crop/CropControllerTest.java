/*
 * Lays out a 1000 by 1000 RectCropView with a crop frame of aspect 1.5, and builds a
 * CropController over a 3000 by 2000 image fitted to the frame by ScaleFitter. One test drags the
 * image 400 px so it no longer covers the frame, and expects fitToCrop to restore the coverage.
 * The other pinches to half scale, expects fitToCrop to return close to the fitted scale, and
 * checks that turning the image 10 degrees raises the scale above it.
 */
package com.vk.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropControllerTest {
    private CropController controller;
    private RectCropView overlay;
    // held here: the controller keeps its image view only weakly
    private ImageView imageView;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        overlay = new RectCropView(context);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 1000, 1000);
        overlay.layoutCrop(1.5f);
        // A 3000x2000 photo laid out for the crop frame, as the crop view sets it up
        imageView = new ImageView(context);
        controller = new CropController(imageView, overlay, 3000, 2000);
        controller.getTransform().setupForCrop(overlay, new ScaleFitter(), 0);
        controller.applyMatrix();
    }

    /**
     * True when the image rectangle contains the crop rectangle on all four sides, with half a
     * pixel of slack for float rounding.
     */
    private static boolean covers(RectF image, RectF crop) {
        float eps = 0.5f;
        return image.left <= crop.left + eps && image.top <= crop.top + eps && image.right >= crop.right - eps && image.bottom >= crop.bottom - eps;
    }

    @Test
    public void imageDraggedOffTheFrameSnapsBackToCoverIt() {
        RectF crop = controller.getCropRect();
        assertEquals(1.5f, crop.width() / crop.height(), 0.01f);
        assertTrue(covers(controller.getImageRect(), crop));

        controller.onDragStart();
        controller.onDrag(400, 0);
        assertTrue(!covers(controller.getImageRect(), crop));
        controller.fitToCrop(false);
        assertTrue(covers(controller.getImageRect(), crop));
    }

    @Test
    public void pinchOutBelowTheMinimumIsUndoneAndRotationZoomsIn() {
        float fitted = controller.getTransform().getScale();
        controller.onScale(overlay.getCenterX(), overlay.getCenterY(), 0.5f);
        controller.fitToCrop(false);
        // back at the minimum, give or take the 1% steps the fit grows by at the boundary
        assertEquals(fitted, controller.getTransform().getScale(), fitted * 0.02f);

        // Going by the assertions, scaleTo sets the rotation here. A frame turned 10 degrees needs
        // a larger image to stay covered, so the scale must end above the fitted one.
        controller.scaleTo(10f);
        assertEquals(10f, controller.getTransform().getRotation(), 0.001f);
        assertTrue(controller.getTransform().getScale() > fitted);
    }
}
