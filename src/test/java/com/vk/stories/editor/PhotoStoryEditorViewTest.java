/*
 * Runs the photo story editor with native graphics so bitmaps hold real pixels. The first test
 * lays the editor out at 360 by 640 and enters draw mode. It feeds one down-move-up stroke from
 * (50,50) to (250,250), then checks the drawing history and the rendered overlay's pixels. Finally
 * it applies and sends, polling until the photo upload callback receives a non-empty file. The
 * second test enters draw mode, applies, enters again, and expects the apply and undo controls to
 * be visible. Callbacks supplies empty animations and no-op handlers so the editor runs without a
 * host screen.
 */
package com.vk.stories.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renrero.next.R;
import com.vk.attachpicker.drawing.DrawingView;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.media.MediaUtils;
import com.vk.stories.util.StoriesVideoEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The photo story editor draws a finger stroke into the story's overlay, and a story sent from it
 * is handed on as a photo file to upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoStoryEditorViewTest {

    @Test
    public void aDrawnStrokeIsInTheOverlayAndTheStoryGoesToUploadAsAPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback store the file, since a captured local
        // must be effectively final.
        final File[] uploaded = {null};
        PhotoStoryEditorView editor = new PhotoStoryEditorView(activity, new Callbacks() {
            @Override
            public void startPhotoUpload(File path, StoryUploadParams uploadParams, boolean asArc) {
                uploaded[0] = path;
            }
        }, new StoryUploadParams(), -1);
        activity.setContentView(editor);
        // Exact measure and layout give the editor and its drawing view real sizes, which the
        // touch coordinates and pixel checks depend on.
        editor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 360, 640);
        // A 36 by 64 bitmap has the same 9:16 shape as the 360 by 640 layout.
        editor.setBitmap(Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));

        editor.findViewById(R.id.iv_draw).performClick();
        // Lets the switch into draw mode finish before touches are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawingView drawing = editor.getDrawingView();
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 150, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 250, 0));
        // Down, move and up together make one stroke in the history.
        assertEquals(1, drawing.getHistorySize());

        Bitmap overlay = editor.renderBitmap(new MediaUtils.FrameMetadata(360, 640));
        assertNotNull(overlay);
        // (100,100) lies on the line from (50,50) to (250,250), so the stroke must have painted
        // it; (300,50) is far off the line and must stay transparent.
        assertNotEquals(0, Color.alpha(overlay.getPixel(100, 100)));
        assertEquals(0, Color.alpha(overlay.getPixel(300, 50)));

        editor.findViewById(R.id.iv_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Sending finishes asynchronously, so the loop below idles and sleeps up to 200 rounds
        // until the upload callback has a file.
        editor.findViewById(R.id.share_instant).performClick();
        for (int i = 0; i < 200 && uploaded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // File.length() is 0 for a missing file, so this checks that the file exists and has
        // content.
        assertTrue(uploaded[0] != null && uploaded[0].length() > 0);
    }

    @Test
    public void theDrawingControlsShowAgainWhenDrawingASecondTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoStoryEditorView editor = new PhotoStoryEditorView(activity, new Callbacks(), new StoryUploadParams(), -1);
        activity.setContentView(editor);
        // No measure or layout here, because isShown depends on visibility up the view tree, not
        // on size.
        editor.setBitmap(Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));

        editor.findViewById(R.id.iv_draw).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.iv_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.iv_draw).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.findViewById(R.id.iv_apply).isShown());
        assertTrue(editor.findViewById(R.id.iv_drawing_undo).isShown());
    }

    /**
     * Every animation is an empty set, so show and hide complete at once. Exit and both uploads do
     * nothing; the first test overrides the photo upload to capture the file.
     */
    private static class Callbacks implements BaseStoryEditorView.EditorCallbacks {
        @Override
        public void onExit() {
        }

        @Override
        public AnimatorSet getShowAnimation() {
            return new AnimatorSet();
        }

        @Override
        public AnimatorSet getHideAnimation() {
            return new AnimatorSet();
        }

        @Override
        public AnimatorSet createSlideInAnimation(float offset, long duration, TimeInterpolator interpolator) {
            return new AnimatorSet();
        }

        @Override
        public void startVideoUpload(StoriesVideoEncoder.Parameters params, StoryUploadParams uploadParams, boolean asArc) {
        }

        @Override
        public void startPhotoUpload(File path, StoryUploadParams uploadParams, boolean asArc) {
        }

        @Override
        public AnimatorSet createSlideOutAnimation(float offset, long duration, TimeInterpolator interpolator) {
            return new AnimatorSet();
        }
    }
}
