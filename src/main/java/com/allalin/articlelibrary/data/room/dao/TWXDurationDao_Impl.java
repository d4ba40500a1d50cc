/*
 * Maps TWXDuration objects to and from rows of the durations table, five text columns each. Writes
 * go through a replacing insert adapter and a shared per-project delete statement, each wrapped in
 * its own transaction on the one RoomDatabase. Reads bind into a pooled query and rebuild objects
 * from the cursor by column name, either as a list of every match or as the first match.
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

import com.allalin.articlelibrary.data.room.models.TWXDuration;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2 generates, over the `durations` table of TWXDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXDurationDao_Impl implements TWXDurationDao {
  // Shared by all statements and transactions below.
  private final RoomDatabase __db;

  // Binds the five getters in column order; every one of them may be null.
  private final EntityInsertionAdapter<TWXDuration> __insertionAdapterOfTWXDuration;

  // Reused across calls; the project id is bound again each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  public TWXDurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXDuration = new EntityInsertionAdapter<TWXDuration>(__db) {
      @Override
      public String createQuery() {
        // REPLACE here means a row whose key clashes is removed and this one stored, so a repeated
        // insert overwrites the row instead of failing.
        return "INSERT OR REPLACE INTO `durations` (`id`,`project_id`,`title`,`summary`,`product_identifier`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXDuration value) {
        // Each null value is written as SQL NULL through bindNull; bindString only ever receives
        // non-null text.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSummary());
        }
        if (value.getProductIdentifier() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductIdentifier());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM durations WHERE project_id = ?";
        return _query;
      }
    };
  }

  // All given durations go in as one transaction, committed only if every row was written; an
  // exception rolls the whole call back.
  @Override
  public void insert(final TWXDuration... durations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXDuration.insert(durations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binding happens before the transaction starts, but the delete itself runs inside it. A null
  // projectId matches no row, since = NULL is never true in SQL.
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
      // endTransaction commits only when setTransactionSuccessful was reached; otherwise the
      // delete is rolled back before the statement is released.
      __db.endTransaction();
      __preparedStmtOfDeleteAllByProjectId.release(_stmt);
    }
  }

  // Returns every duration of one project, in no guaranteed order since the SQL has no ORDER BY.
  // No matches, or a null projectId, gives an empty list, never null.
  @Override
  public List<TWXDuration> getByProjectId(final String projectId) {
    final String _sql = "SELECT * FROM durations WHERE project_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs at once on the calling thread; the cursor it returns is closed by the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      // Sized from the row count so the list need not grow while the loop fills it.
      final List<TWXDuration> _result = new ArrayList<TWXDuration>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop reads each row once and ends after the
      // last.
      while(_cursor.moveToNext()) {
        final TWXDuration _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        _item = new TWXDuration(_tmpId,_tmpProjectId,_tmpTitle,_tmpSummary,_tmpProductIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first duration with this product identifier, or null when there is none; LIMIT 1
  // stops the scan at the first match. A null argument never matches.
  @Override
  public TWXDuration getByProductIdentifier(final String productIdentifier) {
    final String _sql = "SELECT * FROM durations WHERE product_identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productIdentifier);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final TWXDuration _result;
      // False when no row matched, which leads to the null return.
      if(_cursor.moveToFirst()) {
        final TWXDuration _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        _item = new TWXDuration(_tmpId,_tmpProjectId,_tmpTitle,_tmpSummary,_tmpProductIdentifier);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing also happen if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
