/*
 * Maps `TWXCollection` objects to rows of the `collections` table and back, for Room. The
 * constructor builds the insert, update and delete adapters and two shared delete statements once.
 * The write methods reuse them, each inside its own transaction. The read methods bind their
 * arguments into a pooled `RoomSQLiteQuery`, run it through `__db` and turn the result into
 * `TWXCollection` objects. They all apply the same column-to-field conversion: booleans are stored
 * as 1 or 0, and nullable columns become Java null. `getCollectionSize` instead sums sizes over
 * `content_items`, and `getCursorAllByProjectId` hands its open cursor straight to the caller.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses unchecked and deprecation warnings for the whole class. The class keeps no mutable
 * state of its own beyond the prepared helpers, which are created in the constructor and are
 * final.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXCollectionsDao_Impl implements TWXCollectionsDao {
  // Every query, statement and transaction in this class runs against this database. The write
  // methods begin and end their transactions on it.
  private final RoomDatabase __db;

  // Writes whole rows with `INSERT OR REPLACE`. It is used by `insert` for any number of
  // collections at once.
  private final EntityInsertionAdapter<TWXCollection> __insertionAdapterOfTWXCollection;

  // Deletes one row per entity, matching on the entity's id. It is used by
  // `delete(TWXCollection...)`.
  private final EntityDeletionOrUpdateAdapter<TWXCollection> __deletionAdapterOfTWXCollection;

  // Rewrites every column of the row whose id matches the entity's id. It is used by `update`.
  private final EntityDeletionOrUpdateAdapter<TWXCollection> __updateAdapterOfTWXCollection;

  // A reusable compiled statement that deletes by a raw id string, for `delete(String)`. Callers
  // must pair acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // A reusable compiled statement that empties the table, for `clearAll`. Callers must pair
  // acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Only stores the database and builds the adapters here; no SQL runs during construction. Each
  // adapter supplies its SQL through `createQuery` and its parameter filling through `bind`.
  public TWXCollectionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXCollection = new EntityInsertionAdapter<TWXCollection>(__db) {
      @Override
      public String createQuery() {
        // If an inserted row conflicts on a unique or primary-key constraint, SQLite's REPLACE
        // removes the existing row and writes the new one instead of failing. The 21 columns
        // listed here must stay in the same order as the bind indexes 1 to 21 below.
        return "INSERT OR REPLACE INTO `collections` (`id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollection value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCollectionStyleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCollectionStyleId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        // `isFree` is tri-state: null is stored as NULL, true as 1 and false as 0. This lets
        // readers tell "unknown" apart from false.
        final Integer _tmp;
        if (value.isFree() == null) {
          _tmp = null;
        } else {
          _tmp = value.isFree() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // Primitive boolean fields are always stored as 1 or 0 and are never NULL. Readers below
        // treat any nonzero value as true.
        final int _tmp_1;
        _tmp_1 = value.isMostRecent() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isRoot() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getRequiresEntitlements() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        if (value.getProductIdentifier() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProductIdentifier());
        }
        if (value.getSortMode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSortMode());
        }
        if (value.getOpenCollectionAs() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOpenCollectionAs());
        }
        if (value.getPreviousOpenCollectionAs() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPreviousOpenCollectionAs());
        }
        // The sort order is bound directly as an integer with no null branch, unlike the nullable
        // columns around it.
        stmt.bindLong(14, value.getSortOrder());
        if (value.getPurchaseTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPurchaseTitle());
        }
        if (value.getPurchaseInfo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPurchaseInfo());
        }
        final int _tmp_4;
        _tmp_4 = value.isOffline() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isAtomic() ? 1 : 0;
        stmt.bindLong(18, _tmp_5);
        // Both timestamps are nullable and stored as NULL when absent; otherwise they are bound as
        // integers.
        if (value.getPublishedOn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getPublishedOn());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCreatedOn());
        }
        final int _tmp_6;
        _tmp_6 = value.isHamburgerMenu() ? 1 : 0;
        stmt.bindLong(21, _tmp_6);
      }
    };
    // The update adapter binds the same 21 column values as the insertion adapter, then the id
    // once more for the WHERE clause.
    this.__updateAdapterOfTWXCollection = new EntityDeletionOrUpdateAdapter<TWXCollection>(__db) {
      @Override
      public String createQuery() {
        // There are 22 placeholders: 21 for SET and the last for `WHERE id`. OR ABORT makes a
        // constraint conflict fail the statement, and the resulting exception rolls back the
        // surrounding transaction in `update`.
        return "UPDATE OR ABORT `collections` SET `id` = ?,`collection_style_id` = ?,`project_id` = ?,`name` = ?,`title` = ?,`is_free` = ?,`is_most_recent` = ?,`is_root` = ?,`requires_entitlements` = ?,`product_identifier` = ?,`sort_mode` = ?,`open_collection_as` = ?,`previous_open_collection_as` = ?,`sort_order` = ?,`purchase_title` = ?,`purchase_info` = ?,`is_offline` = ?,`is_atomic` = ?,`published_on` = ?,`created_on` = ?,`is_hamburger_menu` = ? WHERE `id` = ?";
      }

      // Indexes 1 to 21 mirror the insertion binding exactly. A column added to one adapter must
      // be added to both, in matching positions.
      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollection value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCollectionStyleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCollectionStyleId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        final Integer _tmp;
        if (value.isFree() == null) {
          _tmp = null;
        } else {
          _tmp = value.isFree() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isMostRecent() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isRoot() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getRequiresEntitlements() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        if (value.getProductIdentifier() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProductIdentifier());
        }
        if (value.getSortMode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSortMode());
        }
        if (value.getOpenCollectionAs() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOpenCollectionAs());
        }
        if (value.getPreviousOpenCollectionAs() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPreviousOpenCollectionAs());
        }
        stmt.bindLong(14, value.getSortOrder());
        if (value.getPurchaseTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPurchaseTitle());
        }
        if (value.getPurchaseInfo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPurchaseInfo());
        }
        final int _tmp_4;
        _tmp_4 = value.isOffline() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isAtomic() ? 1 : 0;
        stmt.bindLong(18, _tmp_5);
        if (value.getPublishedOn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getPublishedOn());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCreatedOn());
        }
        final int _tmp_6;
        _tmp_6 = value.isHamburgerMenu() ? 1 : 0;
        stmt.bindLong(21, _tmp_6);
        // The id is bound a second time, at placeholder 22, to find the row. Because the SET
        // clause writes the same id, a row's key never changes through `update`, and an entity
        // whose id matches no row updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getId());
        }
      }
    };
    // The deletion adapter needs only the key, so its bind ignores every other field of the
    // entity.
    this.__deletionAdapterOfTWXCollection = new EntityDeletionOrUpdateAdapter<TWXCollection>(__db) {
      @Override
      public String createQuery() {
        // A null id is bound as NULL, and `id = NULL` is never true in SQL, so such an entity
        // deletes no row.
        return "DELETE FROM `collections` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollection value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Uses the same SQL as the deletion adapter, but takes a bare id string, so callers can delete
    // without building a `TWXCollection`.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections WHERE id=?";
        return _query;
      }
    };
    // This statement has no placeholders, so `clearAll` acquires and executes it without binding
    // anything.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections";
        return _query;
      }
    };
  }

  // All given collections are written in one transaction. If any row throws,
  // `setTransactionSuccessful` is never reached, `endTransaction` rolls back, and none of the rows
  // stays written. Passing zero collections commits an empty transaction.
  @Override
  public void insert(final TWXCollection... collections) {
    // Room throws `IllegalStateException` here when the calling context belongs to a suspending
    // transaction but this thread holds no transaction. This keeps a blocking call from escaping
    // that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXCollection.insert(collections);
      __db.setTransactionSuccessful();
    } finally {
      // `endTransaction` sits in finally, so it runs on both success and failure. It commits only
      // when `setTransactionSuccessful` was called first.
      __db.endTransaction();
    }
  }

  // Updates the single row whose id equals `collection.getId()`. When no row matches, nothing
  // changes and no error is raised.
  @Override
  public void update(final TWXCollection collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` returns the number of changed rows, but the count is dropped, so callers cannot
      // tell a missing row from a successful update.
      __updateAdapterOfTWXCollection.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each given collection by id in one transaction; ids that match no row are simply
  // skipped.
  @Override
  public void delete(final TWXCollection... collections) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handleMultiple` binds and executes the delete once per entity, reusing one compiled
      // statement, and all of it stays inside the open transaction.
      __deletionAdapterOfTWXCollection.handleMultiple(collections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by id string inside a transaction, using the shared prepared statement rather than the
  // entity adapter.
  @Override
  public void delete(final String colId) {
    __db.assertNotSuspendingTransaction();
    // `acquire` hands out the shared compiled statement. A second caller that arrives while it is
    // in use gets a fresh statement instead, so the two never share bindings.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, which matches no row because `id = NULL` is never true, so the
    // call deletes nothing.
    if (colId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, colId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, and release also runs after a
      // failure, which frees the shared statement for the next caller.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Removes every row of `collections` in one transaction. On an already empty table it succeeds
  // and changes nothing.
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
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

  // Loads every row into a new list, in whatever order SQLite returns them because there is no
  // ORDER BY. An empty table gives an empty list, not null.
  @Override
  public List<TWXCollection> getAll() {
    final String _sql = "SELECT * FROM collections";
    // Takes a pooled query object with room for 0 arguments. It must be returned through
    // `release`, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The `false` argument asks for the cursor as-is, without copying it into memory first; the
    // null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so `SELECT *` column order
      // does not matter. `getColumnIndexOrThrow` throws `IllegalArgumentException` if the table
      // lacks any of these 21 columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      // The list is pre-sized to the cursor's row count, so it never grows during the loop.
      final List<TWXCollection> _result = new ArrayList<TWXCollection>(_cursor.getCount());
      // `moveToNext` starts before the first row and returns false after the last one, so an empty
      // cursor skips the loop entirely.
      while(_cursor.moveToNext()) {
        final TWXCollection _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpCollectionStyleId;
        _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        // Reverses the tri-state write: NULL becomes null, 0 becomes false, and any other integer
        // becomes true. For example, 1 gives true and 0 gives false.
        final Boolean _tmpIsFree;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        _tmpIsFree = _tmp == null ? null : _tmp != 0;
        // Non-nullable flags have no `isNull` check: `getInt` on a NULL value yields 0 from
        // Android's cursor, which then reads as false.
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final boolean _tmpIsRoot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _tmp_2 != 0;
        final boolean _tmpRequiresEntitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequiresEntitlements = _tmp_3 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final String _tmpSortMode;
        _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
        final String _tmpOpenCollectionAs;
        _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        final String _tmpPreviousOpenCollectionAs;
        _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        // The sort order is read as a 64-bit value, matching its `bindLong` on write.
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final boolean _tmpIsOffline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIsOffline = _tmp_4 != 0;
        final boolean _tmpIsAtomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIsAtomic = _tmp_5 != 0;
        // The timestamps are read with an `isNull` check first, so a stored NULL stays null.
        // Non-null values are read through `getInt` and boxed into `Integer`.
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreatedOn;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreatedOn = null;
        } else {
          _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIsHamburgerMenu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIsHamburgerMenu = _tmp_6 != 0;
        // The argument order must follow the `TWXCollection` constructor's parameter order. The
        // same order is repeated in every mapping block below.
        _item = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the root collection of one project, or null when that project has none.
  @Override
  public TWXCollection getRoot(final String projectId) {
    // `is_root=1` matches the value the binders write for true. A row whose `is_root` holds some
    // other nonzero value would not match here, even though the mappers read it as true.
    final String _sql = "SELECT * FROM collections WHERE is_root=1 AND project_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null project id is bound as NULL. `project_id = NULL` is never true, so the method returns
    // null.
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // Only the first matching row is mapped. With several root rows for a project, which one
      // comes first is left to SQLite because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpCollectionStyleId;
        _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Boolean _tmpIsFree;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        _tmpIsFree = _tmp == null ? null : _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final boolean _tmpIsRoot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _tmp_2 != 0;
        final boolean _tmpRequiresEntitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequiresEntitlements = _tmp_3 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final String _tmpSortMode;
        _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
        final String _tmpOpenCollectionAs;
        _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        final String _tmpPreviousOpenCollectionAs;
        _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final boolean _tmpIsOffline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIsOffline = _tmp_4 != 0;
        final boolean _tmpIsAtomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIsAtomic = _tmp_5 != 0;
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreatedOn;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreatedOn = null;
        } else {
          _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIsHamburgerMenu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIsHamburgerMenu = _tmp_6 != 0;
        // Builds the single result with the same field mapping as `getAll`.
        _result = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
      } else {
        // No matching row is reported as null, not as an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one collection by a single string that may be its name, its id or its title, and
  // returns null when nothing matches.
  @Override
  public TWXCollection find(final String name) {
    // Three tests are ORed together: exact, case-sensitive name equality; id equal to the
    // lowercased argument; or title equal to the argument, ignoring case. For example, the
    // argument "News" matches a row named "News", a row with id "news", or a row titled "NEWS".
    // SQLite's built-in `lower` folds only ASCII letters.
    final String _sql = "SELECT * FROM collections WHERE name=? OR id=lower(?) OR lower(title)=lower(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The same argument fills all three placeholders, at indexes 1, 2 and 3, one for each test in
    // the WHERE clause.
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The query guard and cursor handling are the same as in `getRoot`. A null argument makes all
    // three comparisons NULL, so nothing matches.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // When several rows pass any of the tests, for example one by name and another by title,
      // only the first row SQLite returns is used, with no defined priority between the tests.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpCollectionStyleId;
        _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Boolean _tmpIsFree;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        _tmpIsFree = _tmp == null ? null : _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final boolean _tmpIsRoot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _tmp_2 != 0;
        final boolean _tmpRequiresEntitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequiresEntitlements = _tmp_3 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final String _tmpSortMode;
        _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
        final String _tmpOpenCollectionAs;
        _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        final String _tmpPreviousOpenCollectionAs;
        _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final boolean _tmpIsOffline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIsOffline = _tmp_4 != 0;
        final boolean _tmpIsAtomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIsAtomic = _tmp_5 != 0;
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreatedOn;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreatedOn = null;
        } else {
          _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIsHamburgerMenu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIsHamburgerMenu = _tmp_6 != 0;
        _result = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Adds up the `content_size` values for one collection's content items in one project. It
  // returns null when nothing matches, instead of 0.
  @Override
  public Long getCollectionSize(final String projectId, final String colId) {
    // Each matching item `ci` joins both to itself (through `ci.id==ct.id`) and to the item it
    // targets. For example, if item A (size 10) targets item B (size 5), the joined rows are A and
    // B and the sum is 15. An item whose target column is NULL joins only itself.
    final String _sql = "SELECT sum(ct.content_size) FROM content_items ci INNER JOIN content_items ct ON ci.target_content_item_id==ct.id OR ci.id==ct.id WHERE ci.project_id=? AND ci.collection_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (colId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, colId);
    }
    // This method reads `content_items` rather than `collections`, so none of the collection
    // column mapping applies here.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // An aggregate query without GROUP BY always yields exactly one row, so the else branch is
      // reached only if the cursor is unexpectedly empty.
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        // SQLite's `sum` over zero rows is NULL, not 0. The method therefore returns null for an
        // empty or unknown collection, and for a null project or collection id.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the collection flagged for the hamburger menu in one project, or null when none is
  // flagged.
  @Override
  public TWXCollection getHamburgerMenuCollection(final String projectId) {
    // As with `is_root`, the flag must be stored exactly as 1 to match, which is what the binders
    // write for true.
    final String _sql = "SELECT * FROM collections WHERE is_hamburger_menu=1 AND project_id=?";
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
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // Only the first flagged row is used. Several flagged rows in a project do not cause an
      // error, and which one is returned is unspecified.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpCollectionStyleId;
        _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Boolean _tmpIsFree;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        _tmpIsFree = _tmp == null ? null : _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final boolean _tmpIsRoot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _tmp_2 != 0;
        final boolean _tmpRequiresEntitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequiresEntitlements = _tmp_3 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final String _tmpSortMode;
        _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
        final String _tmpOpenCollectionAs;
        _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        final String _tmpPreviousOpenCollectionAs;
        _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final boolean _tmpIsOffline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIsOffline = _tmp_4 != 0;
        final boolean _tmpIsAtomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIsAtomic = _tmp_5 != 0;
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreatedOn;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreatedOn = null;
        } else {
          _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIsHamburgerMenu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIsHamburgerMenu = _tmp_6 != 0;
        _result = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches one collection by exact id, with a case-sensitive comparison unlike `find`. It returns
  // null when the id is absent or null.
  @Override
  public TWXCollection getById(final String colId) {
    // The doubled space before `id` has no effect on the SQL.
    final String _sql = "SELECT * FROM collections WHERE  id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (colId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, colId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // If more than one row shared an id, only the first would be mapped, though the update and
      // delete paths above all treat id as the row key.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpCollectionStyleId;
        _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Boolean _tmpIsFree;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        _tmpIsFree = _tmp == null ? null : _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final boolean _tmpIsRoot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _tmp_2 != 0;
        final boolean _tmpRequiresEntitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequiresEntitlements = _tmp_3 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final String _tmpSortMode;
        _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
        final String _tmpOpenCollectionAs;
        _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        final String _tmpPreviousOpenCollectionAs;
        _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final boolean _tmpIsOffline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIsOffline = _tmp_4 != 0;
        final boolean _tmpIsAtomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIsAtomic = _tmp_5 != 0;
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreatedOn;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreatedOn = null;
        } else {
          _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIsHamburgerMenu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIsHamburgerMenu = _tmp_6 != 0;
        _result = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a raw cursor over a project's collections instead of mapped objects.
  @Override
  public Cursor getCursorAllByProjectId(final String projectId) {
    // Only the columns `id`, `is_offline` and `is_free` are selected. The caller must read them by
    // name or position, with `is_free` possibly NULL and the other flag as 0 or 1.
    final String _sql = "SELECT id,is_offline,is_free FROM collections WHERE  project_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    // The cursor is returned open and unread, so the caller owns it and must close it. The rows
    // are not copied or mapped here.
    return __db.query(_statement);
  }

  // Returns every collection of one project as a list, empty when the project has none or the id
  // is null.
  @Override
  public List<TWXCollection> getByProjectId(final String projectId) {
    // There is no ORDER BY, so list order is whatever SQLite returns and is not driven by
    // `sort_order`.
    final String _sql = "SELECT * FROM collections WHERE  project_id=?";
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
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      // Like `getAll`, the list is pre-sized from the row count and filled with the same per-row
      // mapping.
      final List<TWXCollection> _result = new ArrayList<TWXCollection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TWXCollection _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpCollectionStyleId;
        _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Boolean _tmpIsFree;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        _tmpIsFree = _tmp == null ? null : _tmp != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_1 != 0;
        final boolean _tmpIsRoot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _tmp_2 != 0;
        final boolean _tmpRequiresEntitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequiresEntitlements = _tmp_3 != 0;
        final String _tmpProductIdentifier;
        _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        final String _tmpSortMode;
        _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
        final String _tmpOpenCollectionAs;
        _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        final String _tmpPreviousOpenCollectionAs;
        _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        final long _tmpSortOrder;
        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchaseTitle;
        _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
        final String _tmpPurchaseInfo;
        _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
        final boolean _tmpIsOffline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIsOffline = _tmp_4 != 0;
        final boolean _tmpIsAtomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIsAtomic = _tmp_5 != 0;
        final Integer _tmpPublishedOn;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublishedOn = null;
        } else {
          _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreatedOn;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreatedOn = null;
        } else {
          _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIsHamburgerMenu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIsHamburgerMenu = _tmp_6 != 0;
        _item = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports whether a row with this exact id exists, without loading it.
  @Override
  public boolean hasCollection(final String colId) {
    // The comparison `count(id)>0` makes SQLite return 1 or 0, so the integer read below converts
    // straight to a boolean. For example, two rows with the id give `count` 2, hence 1, hence
    // true.
    final String _sql = "SELECT count(id)>0 FROM collections WHERE  id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (colId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, colId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // The count aggregate always yields one row, so the else branch is only a fallback for an
      // empty cursor.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A missing row would be read as "no collection". A null id also gives false, because `id
        // = NULL` counts nothing.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
