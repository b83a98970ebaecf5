/*
 * Bundles the SQLite database, the storage delegates and an entity store factory behind the
 * EngineStorage interface, returning the first two as given.
 */
package com.vk.im.engine.internal.storage;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

final class StorageImpl
  implements EngineStorage
{
  private final StorageManager delegates;
  private final SQLiteDatabase database;
  private final EntityStoreFactory entityFactory;
  
  public StorageImpl(StorageManager storageManager, SQLiteDatabase database, EntityStoreFactory entityFactory)
  {
    this.delegates = storageManager;
    this.database = database;
    this.entityFactory = entityFactory;
  }
  
  @Override
  @NonNull
  public final SQLiteDatabase getDatabase()
  {
    return this.database;
  }
  
  @Override
  @NonNull
  public final StorageManager getDelegates()
  {
    return this.delegates;
  }
  
  @Override
  public final <T> EntityStore<T> getStore(Class<T> type)
  {
    // Each call asks the factory again for a store of the requested type; nothing is cached here.
    return this.entityFactory.create(type);
  }
}
