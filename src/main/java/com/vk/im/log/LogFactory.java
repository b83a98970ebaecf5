package com.vk.im.log;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Фабрика логеров
 */
public final class LogFactory {
  /**
   * Текущий уровень логирования
   */
  private static final AtomicReference<LogLevel> globalLevel = new AtomicReference<>(LogLevel.VERBOSE);

  /**
   * Возвращает логгер, используя имя класса в качестве tag
   */
  public static Logger getLogger(final Class<?> clazz) {
    return getLogger(clazz.getSimpleName());
  }

  /**
   * Создает новый логгер с указанным tag
   */
  public static Logger getLogger(final String tag) {
    // All loggers share the one AtomicReference, so setGlobalLevel also affects loggers that
    // already exist.
    return new LoggerImpl(tag, globalLevel);
  }

  /**
   * Устанавливает уровень детализации дла всех логгеров
   */
  public static void setGlobalLevel(final LogLevel newLevel) {
    // Null is rejected because every logger reads this level on each call and compares its
    // ordinal.
    if (newLevel == null) {
      throw new NullPointerException("Expecting not null log level!");
    }

    globalLevel.set(newLevel);
  }
}
