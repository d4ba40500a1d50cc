/*
 * Maps TWXCustomFont objects to and from rows of the costum_fonts table, four text columns each.
 * Writes use a replacing insert adapter and a shared per-project delete, each in its own
 * transaction on one RoomDatabase. Reads bind into a pooled query, find the columns by name and
 * build either a list of all rows or one row by id.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2 generates, over the `costum_fonts` table of TWXDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXFontsDao_Impl implements TWXFontsDao {
  // Database whose transactions insert and deleteAllByProjectId open and close.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TWXCustomFont> __insertionAdapterOfTWXCustomFont;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  public TWXFontsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXCustomFont = new EntityInsertionAdapter<TWXCustomFont>(__db) {
      @Override
      public String createQuery() {
        // The columns are in id, font_type, checksum, project_id order, and the binds below must
        // use the same positions, 1 to 4.
        return "INSERT OR REPLACE INTO `costum_fonts` (`id`,`font_type`,`checksum`,`project_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCustomFont value) {
        // Nulls go through bindNull for each column, since bindString does not take them.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFontType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFontType());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChecksum());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProjectId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM costum_fonts WHERE project_id = ?";
        return _query;
      }
    };
  }

  // One transaction for all fonts: either every row is written or, when one throws, none are.
  @Override
  public void insert(final TWXCustomFont... fonts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXCustomFont.insert(fonts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes one project's fonts, and other projects' rows stay. A null projectId binds NULL and
  // deletes nothing, since = NULL never holds in SQL.
  @Override
  public void deleteAllByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByProjectId.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Handed back after endTransaction, so the statement is free for the next call even after a
      // failure.
      __preparedStmtOfDeleteAllByProjectId.release(_stmt);
    }
  }

  // Returns every row of every project; an empty table gives an empty list, not null.
  @Override
  public List<TWXCustomFont> getAll() {
    final String _sql = "SELECT * FROM costum_fonts";
    // No placeholders, so the pooled query is sized for zero arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up once before the loop; a column missing from the result throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "font_type");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      // Presized to the row count, so filling it never grows the list.
      final List<TWXCustomFont> _result = new ArrayList<TWXCustomFont>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TWXCustomFont _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpFontType;
        _tmpFontType = _cursor.getString(_cursorIndexOfFontType);
        final String _tmpChecksum;
        _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        _item = new TWXCustomFont(_tmpId,_tmpFontType,_tmpChecksum,_tmpProjectId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the font with this id, or null if there is none; a null id binds NULL and so always
  // yields null.
  @Override
  public TWXCustomFont getById(final String id) {
    final String _sql = "SELECT * FROM costum_fonts WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "font_type");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final TWXCustomFont _result;
      // Only the first row is read; LIMIT 1 means there is at most one.
      if(_cursor.moveToFirst()) {
        final TWXCustomFont _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpFontType;
        _tmpFontType = _cursor.getString(_cursorIndexOfFontType);
        final String _tmpChecksum;
        _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        _item = new TWXCustomFont(_tmpId,_tmpFontType,_tmpChecksum,_tmpProjectId);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when building the object throws, so the pooled query always goes back.
      _cursor.close();
      _statement.release();
    }
  }
}
