package com.vk.im.engine.exceptions;

public final class IllegalFwdStateException extends IllegalMsgStateException {

  /**
   * Reached only through the public constructor below, which always passes a null cause.
   */
  private IllegalFwdStateException(String message, Throwable cause) {
    super(message, cause);
  }

  // The cause and the mask are ignored.
  public IllegalFwdStateException(String message, Throwable cause, int mask) {
    this(message, null);
  }

}
