/*
 * Stores TWXContentItem rows in the content_items table through Room and reads them back, all on
 * the one RoomDatabase given to the constructor. Writes go through an insertion adapter, a
 * delete-by-id adapter and three reusable delete statements. Each write runs in its own
 * transaction and commits only when setTransactionSuccessful is reached. Reads bind their
 * arguments into a pooled RoomSQLiteQuery, map each row to a TWXContentItem column by column, then
 * close the cursor and release the query in a finally block. The table-of-contents method returns
 * a paging factory whose pages also pull matching item_styles and collections rows through two
 * batched relation fetchers, and two methods hand raw cursors to the caller.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.StringMapConverter;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements TWXContentItemDao. Every method works on the single __db instance. The adapters and
 * shared statements built in the constructor are kept for the life of the object and reused on
 * every call instead of being compiled again.
 */
public final class TWXContentItemDao_Impl implements TWXContentItemDao {
  /**
   * Database that every query, transaction, adapter, shared statement and paging source here runs
   * against. It is set once in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE. A new row that clashes with an existing one on a
   * primary or unique key replaces that row instead of making the insert fail, so insert doubles
   * as an upsert for whole items.
   */
  private final EntityInsertionAdapter<TWXContentItem> __insertionAdapterOfTWXContentItem;

  /**
   * Deletes by id alone. Every other field of the item passed in is ignored, so a stale copy of an
   * item still removes the current row with the same id.
   */
  private final EntityDeletionOrUpdateAdapter<TWXContentItem> __deletionAdapterOfTWXContentItem;

  /**
   * Reusable compiled statement for deleting by project. acquire hands it out and release returns
   * it for the next caller, so each use must release it in a finally block, as deleteByProjectId
   * does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

  /**
   * Reusable statement for deleting one row by id, used by delete(String) with the same acquire
   * and release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable statement with no arguments that empties content_items. clearAll acquires and
   * releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Builds all adapters and shared statements up front. Each one only stores the SQL text and the
   * database here; the SQL is compiled when a method first asks for the statement.
   */
  public TWXContentItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method below must follow the column list in createQuery exactly, from index 1 for
    // id to index 31 for published_on. Adding a column means adding it to the column list, the
    // bind steps, every read mapping and the TWXContentItem constructor in the same position.
    this.__insertionAdapterOfTWXContentItem = new EntityInsertionAdapter<TWXContentItem>(__db) {
      @Override
      public String createQuery() {
        // Thirty-one columns and thirty-one placeholders. If the two counts ever differ, SQLite
        // rejects the statement when it is compiled.
        return "INSERT OR REPLACE INTO `content_items` (`id`,`project_id`,`collection_id`,`cell_style_id`,`target_content_item_id`,`target_collection_id`,`name`,`title`,`article_url`,`sharing_text`,`is_free`,`is_most_recent`,`product_identifier`,`content_size`,`content_version`,`last_visit`,`show_in_toc`,`show_in_browse`,`show_in_detail`,`has_content`,`content_data`,`content_url_string`,`content_type`,`content_template`,`text_library`,`image_library`,`disk_usage`,`sort_order`,`purchase_title`,`purchase_info`,`published_on`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXContentItem value) {
        // A null String binds SQL NULL instead of being skipped, so the column really stores NULL.
        // The readers later turn that back into a null String through getString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          // The id is bound like any other text column; its uniqueness is left to the table
          // definition, which decides what INSERT OR REPLACE replaces.
          stmt.bindString(1, value.getId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        if (value.getCollectionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCollectionId());
        }
        if (value.getCellStyleId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCellStyleId());
        }
        if (value.getTargetContentItemId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetContentItemId());
        }
        if (value.getTargetCollectionId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTargetCollectionId());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getArticleUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getArticleUrl());
        }
        if (value.getSharingText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSharingText());
        }
        final int _tmp;
        // Each boolean is stored as the integer 1 or 0. The readers map any non-zero value back to
        // true, so a row written here always reads back with the same flag.
        _tmp = value.isFree() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isMostRecent() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        // product_identifier is optional text and follows the same NULL rule as the other strings.
        if (value.getProductIdentifier() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProductIdentifier());
        }
        // content_size and content_version are primitive longs, so they are always bound as
        // numbers and never as NULL.
        stmt.bindLong(14, value.getContentSize());
        stmt.bindLong(15, value.getContentVersion());
        // last_visit is converted by DateTypeConverter before binding. When the converter yields
        // null the column stores NULL, which keeps the row out of getItemsByLastVisited and makes
        // getLastUpdateVisit return null for this id.
        final Long _tmp_2 = DateTypeConverter.toLong(value.getLastVisit());
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_2);
        }
        final int _tmp_3;
        // show_in_toc is stored as exactly 1 when set. That matters because getCountToc and the
        // paged TOC query filter on show_in_toc=1.
        _tmp_3 = value.getShowInToc() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        // show_in_browse and show_in_detail follow the same 1 or 0 encoding. No query in this
        // class filters on them.
        _tmp_4 = value.getShowInBrowse() ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getShowInDetail() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        final int _tmp_6;
        // has_content stored as 1 is what getListOfHaveContent selects with has_content=1.
        _tmp_6 = value.getHasContent() ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        // content_data, content_url_string, content_type and content_template are plain optional
        // text columns. Only content_url_string is also returned by getCursorAllByProjectId.
        if (value.getContentData() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getContentData());
        }
        if (value.getContentUrlString() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getContentUrlString());
        }
        if (value.getContentType() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getContentType());
        }
        if (value.getContentTemplate() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getContentTemplate());
        }
        // Both library maps are turned into a single string by StringMapConverter.toString and
        // read back with StringMapConverter.toMap, so the two conversions must stay inverse to
        // each other. A null result from the converter binds NULL.
        final String _tmp_7 = StringMapConverter.toString(value.getTextLibrary());
        if (_tmp_7 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_7);
        }
        // image_library uses the same map converter as text_library.
        final String _tmp_8 = StringMapConverter.toString(value.getImageLibrary());
        if (_tmp_8 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_8);
        }
        // disk_usage is a primitive long. getItemsByLastVisited also returns it per row.
        stmt.bindLong(27, value.getDiskUsage());
        // sort_order is a primitive long. The paged TOC query orders by it ascending.
        stmt.bindLong(28, value.getSortOrder());
        if (value.getPurchaseTitle() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getPurchaseTitle());
        }
        if (value.getPurchaseInfo() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getPurchaseInfo());
        }
        // getPublishedOn returns a nullable number, so a null value binds NULL. The value is
        // written with bindLong but read back through getInt into an Integer.
        if (value.getPublishedOn() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.getPublishedOn());
        }
      }
    };
    // Delete adapter used by delete(TWXContentItem...). It binds only the id of each item.
    this.__deletionAdapterOfTWXContentItem = new EntityDeletionOrUpdateAdapter<TWXContentItem>(__db) {
      @Override
      public String createQuery() {
        // Matches exactly one column, so an item whose id is not in the table simply deletes
        // nothing and raises no error.
        return "DELETE FROM `content_items` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXContentItem value) {
        // A null id binds NULL. In SQL `id` = NULL is never true, so an item with a null id
        // deletes no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Shared statement for deleteByProjectId. Its SQL holds one placeholder, bound by the caller
    // after acquire.
    this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a null projectId the placeholder binds NULL, project_id=NULL never matches, and no
        // rows are removed.
        final String _query = "DELETE FROM content_items WHERE project_id=?";
        return _query;
      }
    };
    // Shared statement for delete(String). It removes at most the rows whose id equals the
    // argument.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM content_items WHERE id=?";
        return _query;
      }
    };
    // Shared statement for clearAll. It has no placeholders, so nothing is bound before it runs.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row of content_items goes, while other tables are not touched.
        final String _query = "DELETE FROM content_items";
        return _query;
      }
    };
  }

  /**
   * Inserts every item in one transaction. If any row fails, the exception skips
   * setTransactionSuccessful, and endTransaction then rolls back every row of this call. An empty
   * array opens and commits a transaction that writes nothing.
   */
  @Override
  public void insert(final TWXContentItem... items) {
    // Room's guard that throws if this blocking call is made inside a suspending transaction. It
    // runs before the transaction is opened, so a misuse fails before any write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes its INSERT OR REPLACE once per item, in array order. A
      // later item with the same id as an earlier one in the same call therefore replaces it.
      __insertionAdapterOfTWXContentItem.insert(items);
      // Marks the transaction for commit. This is reached only if every insert above returned
      // normally.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs. It commits if setTransactionSuccessful was reached and otherwise rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Deletes each item by id in one transaction. A failure on any item rolls back the deletes
   * already done in this call. Items not present in the table are skipped without error.
   */
  @Override
  public void delete(final TWXContentItem... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the DELETE once per item, using the adapter's id-only bind.
      __deletionAdapterOfTWXContentItem.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every item belonging to one project. The shared statement is acquired and bound before
   * the transaction opens, and it is released in finally even when the delete throws, so later
   * calls can reuse it.
   */
  @Override
  public void deleteByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement. It must be paired with the release below, or
    // the statement stays checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
    if (projectId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, projectId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but this method discards it and
      // returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is not handed out again while this
      // transaction is still open.
      __preparedStmtOfDeleteByProjectId.release(_stmt);
    }
  }

  /**
   * Deletes by id without needing a TWXContentItem object. A null or unknown id removes nothing.
   */
  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    // Runs inside its own transaction like the other writes, so the delete is committed only if it
    // completes.
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Empties content_items in one transaction. Rows in collections, item_styles or projects stay.
   */
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement has no placeholders, so it is executed right after acquire with nothing bound.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row at once. Nothing is read back, and the count of removed rows is not
      // returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  /**
   * Returns every row of the table. There is no ORDER BY, so the order is whatever SQLite yields,
   * and an empty table gives an empty list, never null.
   */
  @Override
  public List<TWXContentItem> getAll() {
    // No arguments, so the pooled query is acquired with an argument count of 0.
    final String _sql = "SELECT * FROM content_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query and returns a cursor over the result. The cursor is closed in the finally
    // block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. getColumnIndexOrThrow fails at once
      // if a column the entity expects is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      // The list is created with the cursor's row count as its capacity, so it does not need to
      // grow while it is filled.
      final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row once and ends after
      // the last.
      while (_cursor.moveToNext()) {
        final TWXContentItem _item;
        final String _tmpId;
        // getString returns null for a NULL column, so optional text fields come back as null
        // rather than as empty text.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        // Boolean columns are read with getInt and compared with != 0. A stored 1 gives true and 0
        // gives false. A NULL column, which the Android cursor reads as 0, also gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        // Primitive long columns. A NULL stored here would read back as 0.
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        // isNull is checked before getLong because getLong would turn NULL into 0. The converter
        // would then be handed 0 instead of null.
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        // DateTypeConverter.toDate reverses the toLong used when binding. It receives null when
        // the column is NULL.
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        // StringMapConverter.toMap rebuilds the map from the text written by
        // StringMapConverter.toString.
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        // published_on is read with an isNull guard into an Integer, so a NULL column stays null
        // instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        // Arguments follow the table's column order from id to published_on. TWXContentItem's
        // constructor parameters must stay in that same order.
        _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
        // Each row becomes its own new object. The list keeps the rows in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released for reuse. Both steps run
      // even if a mapping step throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the items of one collection within one project, with the same row mapping as getAll().
   * If either argument is null it binds NULL, which matches no row, so the list is empty. The SQL,
   * binding and mapping are the same as in getAllFromCollectionId.
   */
  @Override
  public List<TWXContentItem> getAll(final String projectId, final String collectionId) {
    // Both filters use plain equality. There is no ORDER BY, so the list order is not set by the
    // query.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholders are numbered from 1 in SQLite, so projectId goes to 1 and collectionId to 2, in
    // the order the ? marks appear in the SQL.
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs only after both arguments are bound, so no placeholder is left unbound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      // Sized to the match count, which is 0 for a collection with no items.
      final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TWXContentItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        // Same constructor order as in getAll().
        _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the items in one project and collection. count(id) counts only rows with a non-null id.
   * An aggregate without GROUP BY always yields one row, so the result is 0 when nothing matches.
   */
  @Override
  public int getCount(final String projectId, final String collectionId) {
    // Same WHERE clause as getAll(projectId, collectionId), so this equals the size of that list
    // when taken at the same moment.
    final String _sql = "SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Reads column 0, the only column the query selects.
      if (_cursor.moveToFirst()) {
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

  /**
   * Returns the last_visit of one item. It returns null both when no row has this id and when the
   * row's last_visit is NULL, so the result alone cannot tell these two cases apart.
   */
  @Override
  public Date getLastUpdateVisit(final String id) {
    // Selects a single column, so the cursor is read by position 0 instead of by name.
    final String _sql = "SELECT last_visit FROM content_items WHERE id=?";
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
      final Date _result;
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        // isNull comes before getLong so that a NULL column reaches the converter as null and not
        // as 0.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = DateTypeConverter.toDate(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds one item in a project and collection by exact id, or by name or title compared without
   * regard to case. Only the argument is trimmed: trim(lower(?)) strips outer spaces from
   * articleId, while lower(name) and lower(title) keep any spaces stored in the column. For
   * articleId ' Intro ' the argument becomes 'intro', which matches a row named 'INTRO' but not
   * one named ' intro'.
   */
  @Override
  public TWXContentItem findByCollection(final String projectId, final String collectionId,
      final String articleId) {
    // Five placeholders: project, collection, then articleId for the id, name and title tests.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND (id=? OR lower(name)=trim(lower(?)) OR lower(title)=trim(lower(?)))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    // articleId is bound three times, to positions 3, 4 and 5, one for each of the id, name and
    // title tests.
    _argIndex = 3;
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    _argIndex = 4;
    // The same null rule applies to each of the three copies, so a null articleId matches nothing
    // on id, name or title.
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    _argIndex = 5;
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor may hold several matches, for example one item whose id equals articleId and
    // another whose title does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final TWXContentItem _result;
      // Only the first row is mapped. With no ORDER BY, which of several matches comes first is
      // not fixed by the query. No match returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The parameter named collectionId is compared with target_collection_id, not collection_id.
   * This returns the project's items that point at the given collection, wherever those items sit.
   */
  @Override
  public List<TWXContentItem> getByTargetCollectionId(final String projectId,
      final String collectionId) {
    // A null projectId or collectionId binds NULL and yields an empty list.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND target_collection_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      // One TWXContentItem per row, mapped the same way as in getAll().
      final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TWXContentItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds an item in a project by name only; unlike findByCollection, id and title are not tested.
   * The arguments are projectId, articleId, collectionId, in the same order as the three
   * placeholders. The collection does not filter the rows; it only decides which match comes
   * first.
   */
  @Override
  public TWXContentItem findbyProject(final String projectId, final String articleId,
      final String collectionId) {
    // The name test trims only the argument, as in findByCollection. ORDER BY collection_id=? DESC
    // ranks rows in the given collection (1) before rows in other collections (0). For example,
    // two items named 'intro' in collections A and B, looked up with collectionId 'B', return the
    // one in B. With a null collectionId every comparison is NULL and the query sets no order.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND lower(name)=trim(lower(?)) ORDER BY collection_id=? DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    // The third placeholder sits in the ORDER BY clause, not in the WHERE clause, so any value
    // here still returns a match if one exists in the project.
    _argIndex = 3;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final TWXContentItem _result;
      // Only the first row, the one the ordering ranks highest, is mapped. Null is returned when
      // no name matches.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every item of a project, ordered by cell_style_id descending. The ids compare as text,
   * character by character, so 'b', NULL, 'a' come back as 'b', 'a', NULL: SQLite sorts NULL
   * lowest, and descending order puts it last. In the same way '9' sorts before '10'.
   */
  @Override
  public List<TWXContentItem> getAllFromProjectId(final String projectId) {
    final String _sql = "SELECT * FROM content_items WHERE project_id=? ORDER BY cell_style_id DESC";
    // One placeholder. A null projectId binds NULL and returns an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      // Rows are mapped in cursor order, so the list keeps the descending cell_style_id order.
      final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TWXContentItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL, binding and mapping as getAll(projectId, collectionId) and returns the same
   * rows.
   */
  @Override
  public List<TWXContentItem> getAllFromCollectionId(final String projectId,
      final String collectionId) {
    // No ORDER BY, so callers that need the sort_order sequence must sort the list themselves.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TWXContentItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an Integer. A count without GROUP BY always yields one non-null row, so the result is
   * 0 when nothing matches; the null branches cover only a missing or NULL first row. A null
   * target binds NULL, target_content_item_id=NULL is never true, and the count is 0. Putting
   * c.is_offline=1 in the ON clause of an inner join filters rows the same way it would in WHERE.
   */
  @Override
  public Integer getByCountOfTarget(final String target) {
    // The JOIN ties each content item to its own collection, so each matching content item in an
    // offline collection is counted once.
    final String _sql = "SELECT count(ci.id) FROM content_items ci JOIN collections c ON ci.collection_id=c.id AND c.is_offline=1 WHERE target_content_item_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // Reads column 0, the single count value.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one item by id across all projects and collections. It returns null when the id is
   * absent or null. At most one row is mapped, even if the query returned more.
   */
  @Override
  public TWXContentItem getById(final String targetId) {
    // The only filter is the id, so the same id in two projects would return whichever row comes
    // first.
    final String _sql = "SELECT * FROM content_items WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (targetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final TWXContentItem _result;
      // moveToFirst fails on an empty result, which leads to the null return below.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The SQL filters on project and collection and keeps only rows with has_content=1.
   */
  @Override
  public List<TWXContentItem> getListOfHaveContent(final String projectId,
      final String collectionId) {
    // has_content=1 picks out the rows written with hasContent true, because the insertion adapter
    // stores that flag as exactly 1 or 0. A null projectId or collectionId gives an empty list.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND has_content=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
      final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
      final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
      final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
      final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
      final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
      final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
      final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
      final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
      final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
      final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
      final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      // Mapping is the same as in getAll(). Every item in this list has hasContent true.
      final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TWXContentItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpCellStyleId;
        _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
        final String _tmpTargetContentItemId;
        _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
        final String _tmpTargetCollectionId;
        _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpArticleUrl;
        _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
        final String _tmpSharingText;
        _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
        final boolean _tmpIsFree;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        _tmpIsFree = _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final long _tmpContentSize;
        _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
        final long _tmpContentVersion;
        _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        final Date _tmpLastVisit;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
        final boolean _tmpShowInToc;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
        _tmpShowInToc = _tmp_3 != 0;
        final boolean _tmpShowInBrowse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
        _tmpShowInBrowse = _tmp_4 != 0;
        final boolean _tmpShowInDetail;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
        _tmpShowInDetail = _tmp_5 != 0;
        final boolean _tmpHasContent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
        _tmpHasContent = _tmp_6 != 0;
        final String _tmpContentData;
        _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
        final String _tmpContentUrlString;
        _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentTemplate;
        _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
        final Map<String, String> _tmpTextLibrary;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
        _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
        final Map<String, String> _tmpImageLibrary;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
        _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
        final long _tmpDiskUsage;
        _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows in one project and collection that have show_in_toc=1. This is the same filter
   * the paged TOC source uses, so it gives that source's row count at the time of the call. A null
   * argument binds NULL and gives 0.
   */
  @Override
  public int getCountToc(final String projectId, final String collectionId) {
    final String _sql = "SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The count row is always present, so this reads 0 or more from column 0.
      if (_cursor.moveToFirst()) {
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

  /**
   * Binds both arguments once, into one statement, and returns a factory. Each create() builds a
   * new LimitOffsetDataSource over that same bound statement, and the source pages it with LIMIT
   * and OFFSET. Every page therefore arrives in convertRows already filtered to show_in_toc=1 and
   * ordered by sort_order ascending.
   */
  @Override
  public DataSource.Factory<Integer, TWXContentItemWithRelation> getTocItemsDatasourceFromCollection(
      final String projectId, final String collectionId) {
    // Same filter as getCountToc, plus the ordering the pages rely on.
    final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    // Nothing runs here; the query is first executed when the paging library calls create and
    // loads a page.
    return new DataSource.Factory<Integer, TWXContentItemWithRelation>() {
      @Override
      public LimitOffsetDataSource<TWXContentItemWithRelation> create() {
        // The true flag makes the source run its queries in a transaction. The three table names
        // are the ones it watches: a change to item_styles, collections or content_items
        // invalidates the source, and the paging library then asks the factory for a new one.
        return new LimitOffsetDataSource<TWXContentItemWithRelation>(__db, _statement, true, "item_styles","collections","content_items") {
          @Override
          protected List<TWXContentItemWithRelation> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(cursor, "published_on");
            // Maps each key to the list that will hold its related rows. A key seen on several
            // rows gets a single list, which all those rows later share.
            final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyles = new ArrayMap<String, ArrayList<TWXItemStyle>>();
            final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<String, ArrayList<TWXCollection>>();
            while (cursor.moveToNext()) {
              // NULL keys are skipped, so nothing is looked up for rows without a cell style. Such
              // rows get a fresh empty list in the second pass.
              if (!cursor.isNull(_cursorIndexOfCellStyleId)) {
                final String _tmpKey = cursor.getString(_cursorIndexOfCellStyleId);
                ArrayList<TWXItemStyle> _tmpRelation = _collectionItemStyles.get(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<TWXItemStyle>();
                  _collectionItemStyles.put(_tmpKey, _tmpRelation);
                }
              }
              // Same for target_collection_id. An item pointing at no collection adds no key.
              if (!cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                final String _tmpKey_1 = cursor.getString(_cursorIndexOfTargetCollectionId);
                ArrayList<TWXCollection> _tmpRelation_1 = _collectionCollections.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                  _tmpRelation_1 = new ArrayList<TWXCollection>();
                  _collectionCollections.put(_tmpKey_1, _tmpRelation_1);
                }
              }
            }
            // The first pass leaves the cursor after the last row. Rewinding to -1 lets the second
            // moveToNext loop start again at the first row; without it the result would be empty.
            cursor.moveToPosition(-1);
            // Both fetchers must run before the second pass, because that pass only reads the
            // lists that these calls fill.
            __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyles);
            __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
            // Sized to the page's row count.
            final List<TWXContentItemWithRelation> _resultSet = new ArrayList<TWXContentItemWithRelation>(cursor.getCount());
            while (cursor.moveToNext()) {
              final TWXContentItemWithRelation _item;
              final TWXContentItem _tmpItem;
              // A row with every column NULL maps to a null item instead of a TWXContentItem. Any
              // non-null column makes it build a full item with the same mapping as getAll().
              if (! (cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfProjectId) && cursor.isNull(_cursorIndexOfCollectionId) && cursor.isNull(_cursorIndexOfCellStyleId) && cursor.isNull(_cursorIndexOfTargetContentItemId) && cursor.isNull(_cursorIndexOfTargetCollectionId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfTitle) && cursor.isNull(_cursorIndexOfArticleUrl) && cursor.isNull(_cursorIndexOfSharingText) && cursor.isNull(_cursorIndexOfIsFree) && cursor.isNull(_cursorIndexOfIsMostRecent) && cursor.isNull(_cursorIndexOfProductIdentifier) && cursor.isNull(_cursorIndexOfContentSize) && cursor.isNull(_cursorIndexOfContentVersion) && cursor.isNull(_cursorIndexOfLastVisit) && cursor.isNull(_cursorIndexOfShowInToc) && cursor.isNull(_cursorIndexOfShowInBrowse) && cursor.isNull(_cursorIndexOfShowInDetail) && cursor.isNull(_cursorIndexOfHasContent) && cursor.isNull(_cursorIndexOfContentData) && cursor.isNull(_cursorIndexOfContentUrlString) && cursor.isNull(_cursorIndexOfContentType) && cursor.isNull(_cursorIndexOfContentTemplate) && cursor.isNull(_cursorIndexOfTextLibrary) && cursor.isNull(_cursorIndexOfImageLibrary) && cursor.isNull(_cursorIndexOfDiskUsage) && cursor.isNull(_cursorIndexOfSortOrder) && cursor.isNull(_cursorIndexOfPurchaseTitle) && cursor.isNull(_cursorIndexOfPurchaseInfo) && cursor.isNull(_cursorIndexOfPublishedOn))) {
                final String _tmpId;
                _tmpId = cursor.getString(_cursorIndexOfId);
                final String _tmpProjectId;
                _tmpProjectId = cursor.getString(_cursorIndexOfProjectId);
                final String _tmpCollectionId;
                _tmpCollectionId = cursor.getString(_cursorIndexOfCollectionId);
                final String _tmpCellStyleId;
                _tmpCellStyleId = cursor.getString(_cursorIndexOfCellStyleId);
                final String _tmpTargetContentItemId;
                _tmpTargetContentItemId = cursor.getString(_cursorIndexOfTargetContentItemId);
                final String _tmpTargetCollectionId;
                _tmpTargetCollectionId = cursor.getString(_cursorIndexOfTargetCollectionId);
                final String _tmpName;
                _tmpName = cursor.getString(_cursorIndexOfName);
                final String _tmpTitle;
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                final String _tmpArticleUrl;
                _tmpArticleUrl = cursor.getString(_cursorIndexOfArticleUrl);
                final String _tmpSharingText;
                _tmpSharingText = cursor.getString(_cursorIndexOfSharingText);
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                _tmpProductIdentifier = cursor.getString(_cursorIndexOfProductIdentifier);
                final long _tmpContentSize;
                _tmpContentSize = cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = cursor.getLong(_cursorIndexOfContentVersion);
                final Date _tmpLastVisit;
                final Long _tmp_2;
                if (cursor.isNull(_cursorIndexOfLastVisit)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = cursor.getLong(_cursorIndexOfLastVisit);
                }
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                _tmpContentData = cursor.getString(_cursorIndexOfContentData);
                final String _tmpContentUrlString;
                _tmpContentUrlString = cursor.getString(_cursorIndexOfContentUrlString);
                final String _tmpContentType;
                _tmpContentType = cursor.getString(_cursorIndexOfContentType);
                final String _tmpContentTemplate;
                _tmpContentTemplate = cursor.getString(_cursorIndexOfContentTemplate);
                final Map<String, String> _tmpTextLibrary;
                final String _tmp_7;
                _tmp_7 = cursor.getString(_cursorIndexOfTextLibrary);
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final Map<String, String> _tmpImageLibrary;
                final String _tmp_8;
                _tmp_8 = cursor.getString(_cursorIndexOfImageLibrary);
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                _tmpPurchaseTitle = cursor.getString(_cursorIndexOfPurchaseTitle);
                final String _tmpPurchaseInfo;
                _tmpPurchaseInfo = cursor.getString(_cursorIndexOfPurchaseInfo);
                final Integer _tmpPublishedOn;
                if (cursor.isNull(_cursorIndexOfPublishedOn)) {
                  _tmpPublishedOn = null;
                } else {
                  _tmpPublishedOn = cursor.getInt(_cursorIndexOfPublishedOn);
                }
                _tmpItem = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
              } else {
                _tmpItem = null;
              }
              // An item with no cell style, or whose key found no rows, still gets a non-null
              // empty list. Example: rows with cell_style_id 's1', 's1' and NULL put one key 's1'
              // in the map. The first two rows receive the same list instance, holding the style
              // rows whose id is 's1', and the third gets its own new empty list.
              ArrayList<TWXItemStyle> _tmpItemStylesCollection = null;
              if (!cursor.isNull(_cursorIndexOfCellStyleId)) {
                final String _tmpKey_2 = cursor.getString(_cursorIndexOfCellStyleId);
                _tmpItemStylesCollection = _collectionItemStyles.get(_tmpKey_2);
              }
              if (_tmpItemStylesCollection == null) {
                _tmpItemStylesCollection = new ArrayList<TWXItemStyle>();
              }
              // The collections relation is keyed by target_collection_id. The attached
              // collections are therefore the ones the item points at, not the one it belongs to.
              // The result is an empty list when there is none.
              ArrayList<TWXCollection> _tmpCollectionsCollection = null;
              if (!cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                final String _tmpKey_3 = cursor.getString(_cursorIndexOfTargetCollectionId);
                _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_3);
              }
              if (_tmpCollectionsCollection == null) {
                _tmpCollectionsCollection = new ArrayList<TWXCollection>();
              }
              // The result's fields are assigned directly. itemStyle and collections are never
              // null, while item is null only for an all-NULL row.
              _item = new TWXContentItemWithRelation();
              _item.item = _tmpItem;
              _item.itemStyle = _tmpItemStylesCollection;
              _item.collections = _tmpCollectionsCollection;
              _resultSet.add(_item);
            }
            return _resultSet;
          }
        };
      }
    };
  }

  /**
   * Returns 0 both when the id is absent and when content_size is 0. getLong also reads a NULL
   * column as 0, so the result cannot tell a missing item from an empty one.
   */
  @Override
  public long getContentSize(final String articleId) {
    final String _sql = "SELECT content_size FROM content_items WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (articleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // The single selected column is read by position 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the open cursor without closing it or releasing the query, so the caller owns the
   * cursor and must close it. The inner joins drop any item whose collection or project row is
   * missing.
   */
  @Override
  public Cursor getItemsByLastVisited() {
    // NOT NULL after a column is SQLite shorthand for IS NOT NULL, so items never visited are left
    // out, and the rest come oldest visit first. is_project_offline is the OR of two project
    // columns, so it is 1 if either one is set. is_collection_offline is the collection's
    // is_offline value under a new name.
    final String _sql = "SELECT ci.id,ci.last_visit,ci.title,ci.disk_usage,c.is_offline as is_collection_offline,(p.keep_all_data_offline OR p.offline_mode) as is_project_offline FROM content_items ci INNER JOIN collections c ON ci.collection_id=c.id INNER JOIN projects p ON ci.project_id=p.id WHERE ci.last_visit NOT NULL ORDER BY ci.last_visit ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  /**
   * Returns an open cursor with only id, content_url_string and last_visit for one project; the
   * caller must close it. A null projectId binds NULL and yields no rows.
   */
  @Override
  public Cursor getCursorAllByProjectId(final String projectId) {
    final String _sql = "SELECT id,content_url_string,last_visit FROM content_items WHERE project_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    return __db.query(_statement);
  }

  /**
   * count(id)>0 produces one row holding 1 or 0, which becomes true or false. A null id binds
   * NULL, which matches no row, so the result is false.
   */
  @Override
  public boolean hasContentItem(final String id) {
    // The comparison is done in SQL, so column 0 already holds the answer and no rows are mapped.
    final String _sql = "SELECT count(id)>0 FROM content_items WHERE  id=?";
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
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills the lists already in _map with item_styles rows whose id equals each list's key. It
   * returns nothing and works only by adding to those lists, which the caller then reads. An empty
   * map returns at once, which also avoids building an IN () clause with no placeholders.
   */
  private void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(
      final ArrayMap<String, ArrayList<TWXItemStyle>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // When there are more keys than Room allows bind parameters in one statement, the map is cut
    // into chunks of at most that many keys and the method calls itself on each chunk. The chunks
    // hold the same list objects as _map, so the rows found for a chunk land in the caller's
    // lists. If the limit is 999, 2,000 keys run as chunks of 999, 999 and 2.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<TWXItemStyle>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once, then a new empty chunk is started and the counter
        // resets to 0.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Queries the last partial chunk, such as the 2 keys left in the example above.
      if(_tmpIndex > 0) {
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
      }
      // Returns here, so the full map is never queried as a whole after its chunks are done.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the style columns by name; the reads below depend on these names and not on their
    // positions.
    _stringBuilder.append("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    // appendPlaceholders writes one ? per key, separated by commas. Three keys give IN (?,?,?),
    // and the argument count equals the key count.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order, starting at 1, so they pair up one to one
    // with the placeholders. Order does not matter for an IN test.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      @SuppressWarnings("unused") final int _cursorIndexOfKey = CursorUtil.getColumnIndex(_cursor, "id");
      // If the id column cannot be found, no row can be matched to a key, so every list is left
      // empty. The finally block still closes the cursor on this early return.
      if (_cursorIndexOfKey == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfColSpan = CursorUtil.getColumnIndex(_cursor, "coll_span");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndex(_cursor, "project_id");
      final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndex(_cursor, "row_span");
      final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndex(_cursor, "row_height");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndex(_cursor, "background_color");
      final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndex(_cursor, "image_layers");
      final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndex(_cursor, "text_layers");
      final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndex(_cursor, "line_layers");
      final int _cursorIndexOfStatusLayers = CursorUtil.getColumnIndex(_cursor, "status_layers");
      final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndex(_cursor, "toc_style");
      // Each row's id picks its list, and a row whose id is not a key is skipped. Every matching
      // row adds one new style, so a list holds as many styles as there are rows with that id.
      while(_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final ArrayList<TWXItemStyle> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final TWXItemStyle _item_1;
          _item_1 = new TWXItemStyle();
          // Each setter is guarded by a -1 check. A column absent from the result leaves that
          // property as TWXItemStyle's no-argument constructor set it.
          if (_cursorIndexOfId != -1) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item_1.setId(_tmpId);
          }
          if (_cursorIndexOfColSpan != -1) {
            final double _tmpColSpan;
            // coll_span, row_span and row_height are read as doubles, and a NULL there reads as
            // 0.0.
            _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
            _item_1.setColSpan(_tmpColSpan);
          }
          if (_cursorIndexOfProjectId != -1) {
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            _item_1.setProjectId(_tmpProjectId);
          }
          if (_cursorIndexOfRowSpan != -1) {
            final double _tmpRowSpan;
            _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
            _item_1.setRowSpan(_tmpRowSpan);
          }
          if (_cursorIndexOfRowHeight != -1) {
            final double _tmpRowHeight;
            _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
            _item_1.setRowHeight(_tmpRowHeight);
          }
          if (_cursorIndexOfBackgroundColor != -1) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
            // The colour, the layer lists and the TOC style are stored as text and turned back
            // into objects by their converters. status_layers uses the same converter as
            // text_layers.
            _item_1.setBackgroundColor(ColorStyleConverter.toTWXColor(_tmp));
          }
          if (_cursorIndexOfImageLayers != -1) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfImageLayers);
            _item_1.setImageLayers(ImageListLayerConverter.toList(_tmp_1));
          }
          if (_cursorIndexOfTextLayers != -1) {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTextLayers);
            _item_1.setTextLayers(ListTextLayerConverter.toList(_tmp_2));
          }
          if (_cursorIndexOfLineLayers != -1) {
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfLineLayers);
            _item_1.setLineLayers(ListLineLayerConverter.toList(_tmp_3));
          }
          if (_cursorIndexOfStatusLayers != -1) {
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfStatusLayers);
            _item_1.setStatusLayers(ListTextLayerConverter.toList(_tmp_4));
          }
          if (_cursorIndexOfTocStyle != -1) {
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfTocStyle);
            _item_1.setTocStyle(TocStyleConverter.toTocStyle(_tmp_5));
          }
          // The new style is added to the caller's list. Because lists are shared per key, every
          // content item with this cell style sees it.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Does the same job as the item style fetcher, but reads the collections table and builds each
   * TWXCollection through its constructor instead of through setters. The empty-map return, the
   * chunking and the shared-list behaviour are the same.
   */
  private void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(
      final ArrayMap<String, ArrayList<TWXCollection>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Chunks by the same bind-parameter limit and recurses. The inner maps share their list
    // objects with _map, so the results reach the caller.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<TWXCollection>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder per distinct target collection id on the page.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      @SuppressWarnings("unused") final int _cursorIndexOfKey = CursorUtil.getColumnIndex(_cursor, "id");
      // Without an id column no row can be keyed, so every list is left empty and the cursor is
      // still closed in finally.
      if (_cursorIndexOfKey == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndex(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndex(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndex(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndex(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndex(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndex(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndex(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndex(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndex(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndex(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndex(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndex(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndex(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndex(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndex(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndex(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndex(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndex(_cursor, "is_hamburger_menu");
      while(_cursor.moveToNext()) {
        // A collection row is added only to the list whose key equals its id. That list is shared
        // by every item on the page that targets this collection.
        final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final ArrayList<TWXCollection> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final TWXCollection _item_1;
          final String _tmpId;
          // A column missing from the result falls back to a default instead of failing: null for
          // text and nullable numbers, false for booleans and 0 for sort_order.
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final String _tmpCollectionStyleId;
          if (_cursorIndexOfCollectionStyleId == -1) {
            _tmpCollectionStyleId = null;
          } else {
            _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
          }
          final String _tmpProjectId;
          if (_cursorIndexOfProjectId == -1) {
            _tmpProjectId = null;
          } else {
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpTitle;
          if (_cursorIndexOfTitle == -1) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          // is_free is the only collection flag kept as a nullable Boolean. NULL stays null, 0
          // becomes false, and any other value becomes true; for example, a stored 1 gives
          // Boolean.TRUE.
          final Boolean _tmpIsFree;
          if (_cursorIndexOfIsFree == -1) {
            _tmpIsFree = null;
          } else {
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsFree)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsFree);
            }
            _tmpIsFree = _tmp == null ? null : _tmp != 0;
          }
          // The other flags are primitive booleans read with getInt. A NULL there reads as 0 and
          // becomes false.
          final boolean _tmpIsMostRecent;
          if (_cursorIndexOfIsMostRecent == -1) {
            _tmpIsMostRecent = false;
          } else {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
            _tmpIsMostRecent = _tmp_1 != 0;
          }
          final boolean _tmpIsRoot;
          if (_cursorIndexOfIsRoot == -1) {
            _tmpIsRoot = false;
          } else {
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
            _tmpIsRoot = _tmp_2 != 0;
          }
          final boolean _tmpRequiresEntitlements;
          if (_cursorIndexOfRequiresEntitlements == -1) {
            _tmpRequiresEntitlements = false;
          } else {
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
            _tmpRequiresEntitlements = _tmp_3 != 0;
          }
          final String _tmpProductIdentifier;
          if (_cursorIndexOfProductIdentifier == -1) {
            _tmpProductIdentifier = null;
          } else {
            _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
          }
          final String _tmpSortMode;
          if (_cursorIndexOfSortMode == -1) {
            _tmpSortMode = null;
          } else {
            _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
          }
          final String _tmpOpenCollectionAs;
          if (_cursorIndexOfOpenCollectionAs == -1) {
            _tmpOpenCollectionAs = null;
          } else {
            _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
          }
          final String _tmpPreviousOpenCollectionAs;
          if (_cursorIndexOfPreviousOpenCollectionAs == -1) {
            _tmpPreviousOpenCollectionAs = null;
          } else {
            _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
          }
          // sort_order is a primitive long, so a NULL column also reads as 0.
          final long _tmpSortOrder;
          if (_cursorIndexOfSortOrder == -1) {
            _tmpSortOrder = 0;
          } else {
            _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
          }
          final String _tmpPurchaseTitle;
          if (_cursorIndexOfPurchaseTitle == -1) {
            _tmpPurchaseTitle = null;
          } else {
            _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
          }
          final String _tmpPurchaseInfo;
          if (_cursorIndexOfPurchaseInfo == -1) {
            _tmpPurchaseInfo = null;
          } else {
            _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
          }
          final boolean _tmpIsOffline;
          if (_cursorIndexOfIsOffline == -1) {
            _tmpIsOffline = false;
          } else {
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
            _tmpIsOffline = _tmp_4 != 0;
          }
          final boolean _tmpIsAtomic;
          if (_cursorIndexOfIsAtomic == -1) {
            _tmpIsAtomic = false;
          } else {
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
            _tmpIsAtomic = _tmp_5 != 0;
          }
          // published_on and created_on keep NULL as null through an isNull check and otherwise
          // read through getInt into an Integer.
          final Integer _tmpPublishedOn;
          if (_cursorIndexOfPublishedOn == -1) {
            _tmpPublishedOn = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
              _tmpPublishedOn = null;
            } else {
              _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
            }
          }
          final Integer _tmpCreatedOn;
          if (_cursorIndexOfCreatedOn == -1) {
            _tmpCreatedOn = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
              _tmpCreatedOn = null;
            } else {
              _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
            }
          }
          final boolean _tmpIsHamburgerMenu;
          if (_cursorIndexOfIsHamburgerMenu == -1) {
            _tmpIsHamburgerMenu = false;
          } else {
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
            _tmpIsHamburgerMenu = _tmp_6 != 0;
          }
          // Arguments follow the SELECT's column order, so TWXCollection's constructor parameters
          // must stay in step with that list.
          _item_1 = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
