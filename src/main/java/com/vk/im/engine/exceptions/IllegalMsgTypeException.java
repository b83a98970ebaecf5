package com.vk.im.engine.exceptions;

public final class IllegalMsgTypeException extends IllegalMsgStateException {

  /**
   * Reached only through the public constructor below, which always passes a null cause.
   */
  private IllegalMsgTypeException(String message, Throwable cause) {
    super(message, cause);
  }

  // The cause and the mask are ignored.
  public IllegalMsgTypeException(String message, Throwable cause, int mask) {
    this(message, null);
  }

}
