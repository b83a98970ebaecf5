/*
 * Image button that, when clicked, shows a single-choice dialog of recording-mode labels. Choosing
 * one finds the option with that label, saves a true flag under that label in the preferences, and
 * switches the camera preview to that option's recording type.
 */
package com.vk.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ArrayAdapter;

import com.vk.camera.focus.CameraPreview;
import com.vk.core.preference.Preference;
import com.vk.core.util.Screen;
import com.vk.media.recorder.RecorderBase;

import java.util.ArrayList;

public final class RecordingTypeButton extends AppCompatImageView implements View.OnClickListener {
    private static final int iconSize = Screen.dp(48);

    private CameraPreview cameraView;
    /**
     * The list order sets the dialog order; options are matched back by label, not by position.
     */
    private ArrayList<RecordingTypeOption> options;

    /**
     * Поддерживает ли устройство выбор между режимами записи
     * @return true если поддерживает
     */
    public static boolean isSupported() {
        return false;
    }

    /**
     * Pairs a recording type with its label; owner must be set before apply, since apply reaches
     * the preview through it.
     */
    private class RecordingTypeOption {
        public RecorderBase.RecordingType recordingType;
        public String label;

        RecordingTypeButton owner;

        public void apply() {
            // Marks the chosen label as used by storing true under that key in the "features"
            // group.
            Preference.putBoolean("features", label, true);
            owner.cameraView.setRecordingType(recordingType);
        }
    }

    protected RecordingTypeButton() {
        super(null);
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cameraView.getContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(cameraView.getContext(), android.R.layout.select_dialog_singlechoice);
        for (RecordingTypeOption option : options)
            adapter.add(option.label);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the clicked position back into its label and searches options for it; if
                // labels repeat, the break makes the first match win.
                String title = adapter.getItem(which);
                for (RecordingTypeOption option : options)
                    if (option.label.equals(title)) {
                        option.apply();
                        break;
                    }
            }
        });
        builder.show();
    }
}
