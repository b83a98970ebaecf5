package com.vk.im.engine.exceptions;

public final class IllegalAttachStateException extends IllegalMsgStateException {

  /**
   * Reached only through the public constructor below, which always passes a null cause.
   */
  private IllegalAttachStateException(String message, Throwable cause) {
    super(message, cause);
  }

  // The cause and the mask are ignored.
  public IllegalAttachStateException(String message, Throwable cause, int mask) {
    this(message, null);
  }

}
