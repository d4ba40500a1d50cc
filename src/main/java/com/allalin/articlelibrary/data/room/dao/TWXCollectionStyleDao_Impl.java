/*
 * Maps TWXCollectionStyle objects to and from rows of the collection_styles table. The constructor
 * sets up one insert adapter and two shared delete statements over a single RoomDatabase, and each
 * write method runs its statement in its own transaction there. The lookup binds its arguments
 * into a pooled query, reads the cursor by column name and rebuilds the object through its
 * fifteen-argument constructor. Every statement, query and cursor taken is given back or closed in
 * a finally block, even when a call throws.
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

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2 generates, over the `collection_styles` table of TWXDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXCollectionStyleDao_Impl implements TWXCollectionStyleDao {
  // Database that all statements here are compiled against, and whose transactions the write
  // methods open and close.
  private final RoomDatabase __db;

  // Turns a whole TWXCollectionStyle into one INSERT OR REPLACE row; its SQL and binding are set
  // in the constructor.
  private final EntityInsertionAdapter<TWXCollectionStyle> __insertionAdapterOfTWXCollectionStyle;

  // Reusable compiled statement: acquire hands it out and release gives it back for the next call.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Reused the same way, with one placeholder for the project id that each call binds afresh.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  public TWXCollectionStyleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXCollectionStyle = new EntityInsertionAdapter<TWXCollectionStyle>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose key clashes with an existing one replaces it, so inserting
        // the same style twice leaves one row holding the second call's values.
        return "INSERT OR REPLACE INTO `collection_styles` (`id`,`project_id`,`number_of_columns`,`allow_swiping_in_detail_view`,`show_scrollbars`,`padding_top`,`padding_right`,`padding_bottom`,`padding_left`,`spacing_horizontal`,`spacing_vertical`,`scroll_direction`,`background_color`,`text_color`,`background_image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollectionStyle value) {
        // bindString does not accept null, so nullable text goes through bindNull; the same guard
        // repeats for every text column.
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
        stmt.bindLong(3, value.getNumberOfColumns());
        final int _tmp4;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp4 = value.getAllowSwipingInDetailView() ? 1 : 0;
        stmt.bindLong(4, _tmp4);
        final int _tmp5;
        _tmp5 = value.getShowScrollbars() ? 1 : 0;
        stmt.bindLong(5, _tmp5);
        // Padding is bound as a double and read back with getFloat, so 12.5 stored here returns as
        // 12.5; spacing, below, is whole numbers and uses bindLong.
        stmt.bindDouble(6, value.getPaddingTop());
        stmt.bindDouble(7, value.getPaddingRight());
        stmt.bindDouble(8, value.getPaddingBottom());
        stmt.bindDouble(9, value.getPaddingLeft());
        stmt.bindLong(10, value.getSpacingHorizontal());
        stmt.bindLong(11, value.getSpacingVertical());
        if (value.getScrollDirection() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getScrollDirection());
        }
        if (value.getBackgroundColor() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBackgroundColor());
        }
        if (value.getTextColor() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTextColor());
        }
        if (value.getBackgroundImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBackgroundImage());
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collection_styles";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collection_styles WHERE project_id = ?";
        return _query;
      }
    };
  }

  // Writes all given styles in one transaction: if any row throws, endTransaction runs without
  // setTransactionSuccessful and every row of the call is rolled back. With no arguments nothing
  // changes.
  @Override
  public void insert(final TWXCollectionStyle... styles) {
    // Room's check that this blocking call is not made while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXCollectionStyle.insert(styles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the rows of every project, unlike deleteAllByProjectId.
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the try, so the finally block only releases a statement that was really
    // handed out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, whether the delete succeeded or threw, so the next
      // call can reuse it.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  // A null projectId binds NULL, and project_id = NULL is never true in SQL, so nothing is
  // deleted; rows whose project_id is NULL are likewise never matched.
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
      __preparedStmtOfDeleteAllByProjectId.release(_stmt);
    }
  }

  // Returns the one row matching both ids, or null. A null argument binds NULL and so matches
  // nothing. With LIMIT 1 and no ORDER BY, which of several matching rows comes back is up to
  // SQLite.
  @Override
  public TWXCollectionStyle getFromCollectionStyleId(final String projectId, final String styleId) {
    final String _sql = "SELECT * FROM collection_styles WHERE project_id = ? AND id = ? LIMIT 1";
    // Pooled query object sized for two arguments; it is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (styleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, styleId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order SELECT * yields does not matter; a missing column
      // throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfNumberOfColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_columns");
      final int _cursorIndexOfAllowSwipingInDetailView = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_swiping_in_detail_view");
      final int _cursorIndexOfShowScrollbars = CursorUtil.getColumnIndexOrThrow(_cursor, "show_scrollbars");
      final int _cursorIndexOfPaddingTop = CursorUtil.getColumnIndexOrThrow(_cursor, "padding_top");
      final int _cursorIndexOfPaddingRight = CursorUtil.getColumnIndexOrThrow(_cursor, "padding_right");
      final int _cursorIndexOfPaddingBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "padding_bottom");
      final int _cursorIndexOfPaddingLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "padding_left");
      final int _cursorIndexOfSpacingHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacing_horizontal");
      final int _cursorIndexOfSpacingVertical = CursorUtil.getColumnIndexOrThrow(_cursor, "spacing_vertical");
      final int _cursorIndexOfScrollDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "scroll_direction");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "background_image");
      final TWXCollectionStyle _result;
      if(_cursor.moveToFirst()) {
        final TWXCollectionStyle _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final int _tmpNumberOfColumns;
        _tmpNumberOfColumns = _cursor.getInt(_cursorIndexOfNumberOfColumns);
        final boolean _tmpAllowSwipingInDetailView;
        final int _tmp_allowSwipingInDetailView;
        _tmp_allowSwipingInDetailView = _cursor.getInt(_cursorIndexOfAllowSwipingInDetailView);
        // Any nonzero value reads as true: a stored 1 or 2 gives true, and only 0 gives false.
        _tmpAllowSwipingInDetailView = _tmp_allowSwipingInDetailView != 0;
        final boolean _tmpShowScrollbars;
        final int _tmp_showScrollbars;
        _tmp_showScrollbars = _cursor.getInt(_cursorIndexOfShowScrollbars);
        _tmpShowScrollbars = _tmp_showScrollbars != 0;
        final float _tmpPaddingTop;
        _tmpPaddingTop = _cursor.getFloat(_cursorIndexOfPaddingTop);
        final float _tmpPaddingRight;
        _tmpPaddingRight = _cursor.getFloat(_cursorIndexOfPaddingRight);
        final float _tmpPaddingBottom;
        _tmpPaddingBottom = _cursor.getFloat(_cursorIndexOfPaddingBottom);
        final float _tmpPaddingLeft;
        _tmpPaddingLeft = _cursor.getFloat(_cursorIndexOfPaddingLeft);
        final int _tmpSpacingHorizontal;
        _tmpSpacingHorizontal = _cursor.getInt(_cursorIndexOfSpacingHorizontal);
        final int _tmpSpacingVertical;
        _tmpSpacingVertical = _cursor.getInt(_cursorIndexOfSpacingVertical);
        final String _tmpScrollDirection;
        _tmpScrollDirection = _cursor.getString(_cursorIndexOfScrollDirection);
        final String _tmpBackgroundColor;
        _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        final String _tmpTextColor;
        _tmpTextColor = _cursor.getString(_cursorIndexOfTextColor);
        final String _tmpBackgroundImage;
        _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        // Arguments are positional, so swapping two of the same type, such as two paddings, would
        // still compile but put the values in the wrong fields.
        _item = new TWXCollectionStyle(_tmpId,_tmpProjectId,_tmpNumberOfColumns,_tmpAllowSwipingInDetailView,_tmpShowScrollbars,_tmpPaddingTop,_tmpPaddingRight,_tmpPaddingBottom,_tmpPaddingLeft,_tmpSpacingHorizontal,_tmpSpacingVertical,_tmpScrollDirection,_tmpBackgroundColor,_tmpTextColor,_tmpBackgroundImage);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, also when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
