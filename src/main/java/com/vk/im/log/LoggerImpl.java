/*
 * Filters log calls by level and hands the ones that pass to L along with the tag. Every logger
 * built with the same AtomicReference shares that level, so a change made through it reaches all
 * of them unless an instance has its own override set. The format variants build the text with
 * String.format under Locale.US and then go through the same level check. The throwable-only
 * variants pass an empty message.
 */
package com.vk.im.log;

import com.renrero.next.utils.L;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Реализация логгера, печатающая данные в {@link L}
 */
class LoggerImpl implements Logger {
  private final String tag;
  private final AtomicReference<LogLevel> defaultLevel;
  /**
   * When non-null, this value takes precedence over the shared level in shouldSkip.
   */
  private LogLevel overrideLevel;

  public LoggerImpl(final String tag, final AtomicReference<LogLevel> defLevel) {
    // A null tag falls back to this class's simple name, so the tag handed to L is never null.
    this.tag = tag == null ? LoggerImpl.class.getSimpleName() : tag;
    defaultLevel = defLevel;
  }

  /**
   * A call is dropped when the active level's ordinal is greater than the call's ordinal, so the
   * declaration order of LogLevel decides what passes. For example, if DEBUG is declared after
   * VERBOSE, an active DEBUG level drops verbose calls while debug calls still pass.
   */
  private boolean shouldSkip(final LogLevel level) {
    final LogLevel desiredLevel = overrideLevel == null ? defaultLevel.get() : overrideLevel;
    return desiredLevel.ordinal() > level.ordinal();
  }

  @Override
  public final void verbose(final String message) {
    if (shouldSkip(LogLevel.VERBOSE)) {
      return;
    }

    L.write(L.LogType.v, tag, message);
  }

  @Override
  public final void verboseWithThrowable(final String message, final Throwable throwable) {
    if (shouldSkip(LogLevel.WARNING)) {
      return;
    }

    L.writeWithThrowable(L.LogType.w, tag, message, throwable);
  }

  @Override
  public final void verboseFormat(final String format, final Object... args) {
    // Formatting runs before the level check inside verbose, so its cost and any format exception
    // occur even when the message is then skipped.
    final String formatted = String.format(Locale.US, format, args);
    verbose(formatted);
  }

  @Override
  public final void verboseThrowable(final Throwable throwable) {
    verboseWithThrowable("", throwable);
  }

  @Override
  public final void debug(String message) {
    if (shouldSkip(LogLevel.DEBUG)) {
      return;
    }

    L.write(L.LogType.d, tag, message);
  }

  @Override
  public final void errorWithThrowable(final String message, final Throwable throwable) {
    if (shouldSkip(LogLevel.ERROR)) {
      return;
    }

    L.writeWithThrowable(L.LogType.e, tag, message, throwable);
  }

  @Override
  public final void errorFormat(final String format, final Object... args) {
    final String formatted = String.format(Locale.US, format, args);
    error(formatted);
  }

  @Override
  public final void errorThrowable(final Throwable throwable) {
    errorWithThrowable("", throwable);
  }

  @Override
  public final void warning(final String message) {
    if (shouldSkip(LogLevel.WARNING)) {
      return;
    }

    L.write(L.LogType.w, tag, message);
  }

  @Override
  public final void error(final String message) {
    if (shouldSkip(LogLevel.ERROR)) {
      return;
    }

    L.write(L.LogType.e, tag, message);
  }
}
