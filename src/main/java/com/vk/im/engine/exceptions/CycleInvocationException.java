/*
 * Engine exception type whose toString always returns its fixed class label.
 */
package com.vk.im.engine.exceptions;

public final class CycleInvocationException extends ImEngineException {
  @Override
  public String toString() {
    return "CycleInvocationException()";
  }
}
