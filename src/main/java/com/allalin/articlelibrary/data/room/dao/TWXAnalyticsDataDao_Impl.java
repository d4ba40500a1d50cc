/*
 * Implements the analytics DAO on a RoomDatabase using SQLite statements it manages itself. Each
 * write reuses one shared prepared statement per query: it is bound, run inside a transaction and
 * released afterwards. Inserts go through an insertion adapter that maps each TWXAnalyticsData
 * field to a column. Reads acquire a pooled RoomSQLiteQuery, bind the arguments and turn the
 * cursor into plain values or new TWXAnalyticsData objects, closing the cursor and releasing the
 * query in finally.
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

import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2 generates, over the `analytics_data` table of TWXDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXAnalyticsDataDao_Impl implements TWXAnalyticsDataDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert call.
  private final EntityInsertionAdapter<TWXAnalyticsData> __insertionAdapterOfTWXAnalyticsData;

  // SharedSQLiteStatement hands out one compiled statement and reuses it while it is free, so each
  // method must release what it acquires.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  private final SharedSQLiteStatement __preparedStmtOfClearSessionId;

  public TWXAnalyticsDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXAnalyticsData = new EntityInsertionAdapter<TWXAnalyticsData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new row gets a generated id. OR ABORT
        // makes the insert fail when a non-zero id already exists.
        return "INSERT OR ABORT INTO `analytics_data` (`id`,`json`,`provider`,`event`,`session_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXAnalyticsData value) {
        // Bind positions 1 to 5 follow the column list in the INSERT text. The id is always bound
        // as a number, so a value of 0 is what asks for a generated id.
        stmt.bindLong(1, value.getId());
        if (value.getJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJson());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProvider());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEvent());
        }
        // A null session id stores the row as pending, which is the state updateSessionId picks
        // up.
        if (value.getSessionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSessionId());
        }
      }
    };
    this.__preparedStmtOfUpdateSessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE analytics_data SET session_id = ? WHERE session_id IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM analytics_data WHERE session_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE analytics_data SET session_id = NULL WHERE session_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXAnalyticsData... data) {
    // Room's check that this blocking call is not made inside a coroutine-suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows of the vararg go in one transaction. If any insert fails, endTransaction runs
      // without setTransactionSuccessful and rolls them all back.
      __insertionAdapterOfTWXAnalyticsData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSessionId(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionId.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and SET session_id = NULL leaves the matched rows pending, so the
    // update changes nothing.
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSessionId.release(_stmt);
    }
  }

  @Override
  public void deleteBySessionId(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySessionId.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and session_id = NULL matches no row in SQL, so nothing is deleted.
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySessionId.release(_stmt);
    }
  }

  @Override
  public void clearSessionId(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSessionId.acquire();
    int _argIndex = 1;
    // The rows tagged with this id become pending again, and the next updateSessionId stamps them
    // anew.
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSessionId.release(_stmt);
    }
  }

  @Override
  public List<String> getEventKeys() {
    final String _sql = "SELECT DISTINCT event FROM analytics_data WHERE session_id IS NULL";
    // With zero arguments, the query is taken from Room's pool without bind slots, and it must be
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL event comes back as a null string, so the list can hold null when pending rows
        // have no event.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountTHatHaveSessionId(final String sessionId) {
    final String _sql = "SELECT count(*) FROM analytics_data WHERE session_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) without GROUP BY always yields one row; the 0 fallback only covers an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TWXAnalyticsData> getAnalyticsDataByEvent(final String event, final String sessionId) {
    final String _sql = "SELECT * FROM analytics_data WHERE event = ? AND session_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (event == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, event);
    }
    // Arguments bind in the order of the ? marks: event first, then session id.
    _argIndex = 2;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, and a missing
      // column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final List<TWXAnalyticsData> _result = new ArrayList<TWXAnalyticsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TWXAnalyticsData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        final String _tmpProvider;
        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        // Each row becomes a new object filled through setters, so TWXAnalyticsData needs a
        // no-argument constructor.
        _item = new TWXAnalyticsData();
        _item.setId(_tmpId);
        _item.setJson(_tmpJson);
        _item.setProvider(_tmpProvider);
        _item.setEvent(_tmpEvent);
        _item.setSessionId(_tmpSessionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
