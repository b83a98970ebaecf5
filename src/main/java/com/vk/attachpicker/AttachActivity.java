package com.vk.attachpicker;

import android.support.v7.app.AppCompatActivity;

/**
 * The attachment picker's screen, which hosts the picker pages (the story, poll and gift pages).
 * A page that gives its result finishes it with that result; one that is cancelled closes it.
 */
public class AttachActivity extends AppCompatActivity {

    /** Closes the picker without a result. */
    public void closePicker() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
