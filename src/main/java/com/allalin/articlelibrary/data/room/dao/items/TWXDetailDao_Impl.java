/*
 * Empty TWXDetailDao implementation that only holds the RoomDatabase it is constructed with.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import androidx.room.RoomDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXDetailDao_Impl implements TWXDetailDao {
  private final RoomDatabase __db;

  public TWXDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
