/*
 * Stores TWXItemStyle objects in the item_styles table of a RoomDatabase. Scalar fields go into
 * plain columns, while the background colour, the layer lists, the status layers and the TOC style
 * are turned into strings by static converter calls and turned back on read. insert binds rows
 * through a reusable insertion adapter, and the two deletes reuse shared statements. getById binds
 * a pooled query and rebuilds one object from the first cursor row. Each write runs in its own
 * transaction.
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

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.style.TWXColor;
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer;
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer;
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer;
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2 generates, over the `item_styles` table of TWXDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXNewItemStyleDao_Impl implements TWXNewItemStyleDao {
  private final RoomDatabase __db;

  // Binds one TWXItemStyle to the eleven placeholders of its INSERT OR REPLACE statement; it is
  // created once and reused for every insert call.
  private final EntityInsertionAdapter<TWXItemStyle> __insertionAdapterOfTWXItemStyle;

  // Shared statement for clearAll; acquire and release must pair so that the compiled statement
  // can be reused.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  public TWXNewItemStyleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXItemStyle = new EntityInsertionAdapter<TWXItemStyle>(__db) {
      @Override
      public String createQuery() {
        // Because id is the table's only primary key, REPLACE deletes any row with the same id
        // before inserting, whatever its project. Storing s1 for project A and then s1 for project
        // B leaves a single row owned by B, and getById(A, s1) then returns null.
        return "INSERT OR REPLACE INTO `item_styles` (`id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers must follow the column list above: 1 is id, 2 is coll_span, 3 is
      // project_id, and so on up to 11 for toc_style.
      @Override
      public void bind(SupportSQLiteStatement stmt, TWXItemStyle value) {
        // A null id binds NULL into the NOT NULL key column, which has no default. SQLite then
        // aborts the insert with a constraint error, and the whole batch's transaction rolls back.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindDouble(2, value.getColSpan());
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        stmt.bindDouble(4, value.getRowSpan());
        stmt.bindDouble(5, value.getRowHeight());
        final String _tmp6;
        // Whatever the converter returns is stored verbatim, and a null result becomes SQL NULL;
        // the same pattern repeats for every converted column below.
        _tmp6 = ColorStyleConverter.toJsonString(value.getBackgroundColor());
        if (_tmp6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp6);
        }
        final String _tmp7;
        _tmp7 = ImageListLayerConverter.toJsonString(value.getImageLayers());
        if (_tmp7 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp7);
        }
        final String _tmp8;
        _tmp8 = ListTextLayerConverter.toJsonString(value.getTextLayers());
        if (_tmp8 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp8);
        }
        final String _tmp9;
        _tmp9 = ListLineLayerConverter.toJsonString(value.getLineLayers());
        if (_tmp9 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp9);
        }
        final String _tmp10;
        // Status layers are lists of TWXTextLayer too, so they share the text layer converter and
        // its string form.
        _tmp10 = ListTextLayerConverter.toJsonString(value.getStatusLayers());
        if (_tmp10 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp10);
        }
        final String _tmp11;
        _tmp11 = TocStyleConverter.toJsonString(value.getTocStyle());
        if (_tmp11 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp11);
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_styles";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_styles WHERE project_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXItemStyle... styles) {
    // Throws when called from a coroutine context inherited from a suspending Room transaction,
    // before any work starts.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole vararg array, so the styles are stored all or none: if the
    // third of five fails, the first two are rolled back too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXItemStyle.insert(styles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only in the finally block, so this statement is
    // never handed to another caller while still in use here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void deleteAllByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByProjectId.acquire();
    int _argIndex = 1;
    // A null projectId is bound as NULL, and project_id = NULL never holds in SQL.
    // deleteAllByProjectId(null) therefore removes nothing, not even rows whose project_id is
    // NULL.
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

  @Override
  public TWXItemStyle getById(final String projectId, final String id) {
    // LIMIT 1 together with id as the primary key means at most one row comes back.
    final String _sql = "SELECT * FROM item_styles WHERE project_id = ? AND id = ? LIMIT 1";
    // Takes a pooled query sized for two arguments; it goes back to the pool in the finally block
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // false passes the cursor through without copying it into memory, and null means the query has
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because SELECT * follows the table's column order; a missing
      // column throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "coll_span");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "row_span");
      final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "row_height");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "image_layers");
      final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "text_layers");
      final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "line_layers");
      final int _cursorIndexOfStatusLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "status_layers");
      final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "toc_style");
      final TWXItemStyle _result;
      // moveToFirst is false for an empty result, which is the only way to reach the null return.
      if(_cursor.moveToFirst()) {
        final TWXItemStyle _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final double _tmpColSpan;
        _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final double _tmpRowSpan;
        _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
        final double _tmpRowHeight;
        _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
        final TWXColor _tmpBackgroundColor;
        final String _tmp_backgroundColor;
        _tmp_backgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        // Each converted column is read as text and handed to its converter, which receives null
        // when the column holds NULL.
        _tmpBackgroundColor = ColorStyleConverter.toTWXColor(_tmp_backgroundColor);
        final List<TWXImageLayer> _tmpImageLayers;
        final String _tmp_imageLayers;
        _tmp_imageLayers = _cursor.getString(_cursorIndexOfImageLayers);
        _tmpImageLayers = ImageListLayerConverter.toList(_tmp_imageLayers);
        final List<TWXTextLayer> _tmpTextLayers;
        final String _tmp_textLayers;
        _tmp_textLayers = _cursor.getString(_cursorIndexOfTextLayers);
        _tmpTextLayers = ListTextLayerConverter.toList(_tmp_textLayers);
        final List<TWXLineLayer> _tmpLineLayers;
        final String _tmp_lineLayers;
        _tmp_lineLayers = _cursor.getString(_cursorIndexOfLineLayers);
        _tmpLineLayers = ListLineLayerConverter.toList(_tmp_lineLayers);
        final List<TWXTextLayer> _tmpStatusLayers;
        final String _tmp_statusLayers;
        _tmp_statusLayers = _cursor.getString(_cursorIndexOfStatusLayers);
        _tmpStatusLayers = ListTextLayerConverter.toList(_tmp_statusLayers);
        final TWXTocStyle _tmpTocStyle;
        final String _tmp_tocStyle;
        _tmp_tocStyle = _cursor.getString(_cursorIndexOfTocStyle);
        _tmpTocStyle = TocStyleConverter.toTocStyle(_tmp_tocStyle);
        _item = new TWXItemStyle();
        _item.setId(_tmpId);
        _item.setColSpan(_tmpColSpan);
        _item.setProjectId(_tmpProjectId);
        _item.setRowSpan(_tmpRowSpan);
        _item.setRowHeight(_tmpRowHeight);
        _item.setBackgroundColor(_tmpBackgroundColor);
        _item.setImageLayers(_tmpImageLayers);
        _item.setTextLayers(_tmpTextLayers);
        _item.setLineLayers(_tmpLineLayers);
        _item.setStatusLayers(_tmpStatusLayers);
        _item.setTocStyle(_tmpTocStyle);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
