package com.vk.im.engine.exceptions;

public final class MsgNotFoundException extends IllegalMsgStateException {

  /**
   * Reached only through the public constructor below, which always passes a null cause.
   */
  private MsgNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  // The cause and the mask are ignored.
  public MsgNotFoundException(String message, Throwable cause, int mask) {
    this(message, null);
  }

}
