package com.vk.dto.account.experiment;

/**
 * The video compression experiment: its value is the compression setting the uploader uses, and
 * its conversion type says when videos are sent unconverted.
 */
public final class VideoConversionExperiment extends Experiment {

    public enum ConversionType {
        CONVERSION_ON, CONVERSION_OFF, CONVERSION_OFF_FOR_WIFI
    }

    private final ConversionType conversionType;

    public VideoConversionExperiment(String value, ConversionType conversionType) {
        super(Type.VIDEO_COMPRESSION_EXPERIMENT, value);
        this.conversionType = conversionType;
    }

    public ConversionType getConversionType() {
        return conversionType;
    }
}
