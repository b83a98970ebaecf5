/*
 * Decides whether a throwable should be reported: false for throwables ThrowableUtils deems fatal
 * and for any IOException, true otherwise.
 */
package com.vk.im.engine.exceptions;

import com.vk.core.util.ThrowableUtils;

import java.io.IOException;

public final class ExceptionPolicy {

  public final static boolean shouldReport(Throwable e) {
    if (ThrowableUtils.isFatal(e)) {
      return false;
    }

    if (e instanceof IOException) {
      return false;
    }

    return true;
  }

}
