/*
 * Keeps small engine state: int ids drawn from an SQLite table, and named values in the key-value
 * delegate reached through the storage. phase, lp_pts, lp_ts and the invalid-database flag each
 * have one key, shared by their getter and setter.
 */
package com.vk.im.engine.internal.storage.delegates.misc;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;

import com.vk.im.engine.internal.storage.EngineStorage;
import com.vk.im.engine.internal.storage.utils.Closeables;

public final class MiscStateDelegate
{
  private final EngineStorage storage;
  
  public MiscStateDelegate(EngineStorage storage)
  {
    this.storage = storage;
  }
  
  public final int generateId()
  {
    SQLiteDatabase database = this.storage.getDatabase();
    SQLiteStatement statement = null;
    long rowId;
    try
    {
      // Inserting NULL into id lets SQLite assign the next row id, which executeInsert returns as
      // the new id.
      statement = database.compileStatement("INSERT INTO integer_generator(id) VALUES(NULL)");
      rowId = statement.executeInsert();
      if (rowId > Integer.MAX_VALUE) {
        throw new RuntimeException("Sorry, you have used all ID's range (int). Re-install app. Soryan :(");
      }
    }
    finally
    {
      // The statement is closed in finally, so it is released even when the insert or the range
      // check throws.
      Closeables.closeQuietly(statement);
    }
    return (int)rowId;
  }
  
  public final int getPhase()
  {
    return this.storage.getDelegates().getKeyValue().getInt("phase", 0);
  }
  
  @Nullable
  public final Long getLpPts()
  {
    // This may return null, as the annotation allows, unlike phase, which falls back to 0.
    return this.storage.getDelegates().getKeyValue().getLong("lp_pts");
  }
  
  @Nullable
  public final Long getLpTs()
  {
    return this.storage.getDelegates().getKeyValue().getLong("lp_ts");
  }
  
  public final boolean isDbInvalid()
  {
    return this.storage.getDelegates().getKeyValue().getBoolean("db_is_invalid", false);
  }
  
  public final void markDbInvalid()
  {
    this.storage.getDelegates().getKeyValue().putBoolean("db_is_invalid", true);
  }
  
  public final void setLpPts(long pts)
  {
    this.storage.getDelegates().getKeyValue().putLong("lp_pts", pts);
  }
  
  public final void setLpTs(long ts)
  {
    this.storage.getDelegates().getKeyValue().putLong("lp_ts", ts);
  }
  
  public final void setPhase(int phase)
  {
    this.storage.getDelegates().getKeyValue().putInt("phase", phase);
  }
}
