/*
 * Gives subclasses one untyped, nullable slot that callers may set and read back at any time.
 */
package com.renrero.next.api.models;

import android.support.annotation.Nullable;

public abstract class DataHolder {

  private Object value;

  public final void setValue(@Nullable Object value) {
    this.value = value;
  }

  @Nullable
  public final Object getValue() {
    return value;
  }
}
