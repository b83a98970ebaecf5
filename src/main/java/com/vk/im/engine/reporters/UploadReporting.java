package com.vk.im.engine.reporters;

/**
 * The statistics of attach uploads, one for the app
 */
public final class UploadReporting {

    private static final UploadReporting INSTANCE = new UploadReporting();

    private UploadReporting() {
    }

    public static UploadReporting getInstance() {
        return INSTANCE;
    }
}
