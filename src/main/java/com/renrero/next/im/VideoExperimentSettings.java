/*
 * Supplies the engine's video compression value from the current user's video-compression
 * experiment, or null when that experiment is absent.
 */
package com.renrero.next.im;

import com.vk.dto.account.experiment.Experiment;
import com.vk.dto.account.experiment.VideoConversionExperiment;
import com.vk.im.engine.models.VideoSettingsProvider;
import com.renrero.next.auth.AuthManager;

public final class VideoExperimentSettings implements VideoSettingsProvider {
    @Override
    public final String getCompressionValue() {
        // Looked up on every call, so a change to AuthManager's experiments shows up on the next
        // read.
        final VideoConversionExperiment param = (VideoConversionExperiment) AuthManager.getInstance().getExperiments()
                .get(Experiment.Type.VIDEO_COMPRESSION_EXPERIMENT);
        if (param == null) {
            return null;
        }
        return param.getValue();
    }
}
