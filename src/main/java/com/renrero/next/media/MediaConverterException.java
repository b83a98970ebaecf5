package com.renrero.next.media;

public class MediaConverterException extends Exception {
    public MediaConverterException(String message) {
        super(message);
    }
}
