package com.vk.im.engine.exceptions;

public final class IllegalMsgSyncStateException extends IllegalMsgStateException {

  /**
   * Reached only through the public constructor below, which always passes a null cause.
   */
  private IllegalMsgSyncStateException(String message, Throwable cause) {
    super(message, cause);
  }

  // The cause and the mask are ignored.
  public IllegalMsgSyncStateException(String message, Throwable cause, int mask) {
    this(message, null);
  }

}
