/*
 * Stores, removes and reads project rows in the projects table of a RoomDatabase, converting
 * between each TWXProject and its 45 columns. Writes go through three statement helpers built once
 * in the constructor: an insert-or-replace adapter, a delete-by-id adapter and a shared delete-all
 * statement. Each write runs inside its own transaction. Reads come in three shapes. Blocking
 * methods open a cursor, build objects and close it before returning; paging factories create data
 * sources that rerun one bound query page by page and are invalidated when projects changes; a
 * LiveData requeries the most recently visited row whenever the table changes. Every read path
 * maps columns the same way: integers become booleans, nullable longs go through
 * DateTypeConverter, and strings and floats are read directly.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource.Factory;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements TWXProjectsDao against one RoomDatabase. Every field is final and set in the
 * constructor, so an instance keeps no per-call state of its own; thread and transaction rules are
 * those of the database it wraps. Every public method builds its SQL from fixed text plus bound
 * parameters. No caller value is ever concatenated into the query string, so quotes or percent
 * signs in arguments cannot change the SQL structure.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXProjectsDao_Impl implements TWXProjectsDao {
  // The single database that every read and write here runs against. The adapters and shared
  // statement below are bound to it in the constructor, so they cannot be reused with a different
  // database.
  private final RoomDatabase __db;

  // Holds the 45-column insert. insert reuses it for every project it is given, so the SQL text
  // and its binding logic are defined in one place per DAO instance.
  private final EntityInsertionAdapter<TWXProject> __insertionAdapterOfTWXProject;

  // Deletes one row per entity by matching its id alone. Only remove uses it.
  private final EntityDeletionOrUpdateAdapter<TWXProject> __deletionAdapterOfTWXProject;

  // Wraps a compiled DELETE FROM projects. clearAll must acquire it and then release it after each
  // use, so that the holder can hand the same compiled statement out again.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Only creates the helper objects and captures __db; no SQL runs here. The statements the
  // helpers describe are compiled when a write method first acquires them, so constructing the DAO
  // is cheap and does not touch the table.
  public TWXProjectsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXProject = new EntityInsertionAdapter<TWXProject>(__db) {
      // Supplies the SQL the insertion adapter compiles once and then reuses for every row passed
      // to insert.
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes an existing row that conflicts on a unique key before
        // inserting the new one. Re-inserting a project therefore overwrites every column,
        // including setting a column to NULL when the new value is null. The 45 names and 45
        // placeholders here must stay in the same order as the positions used in bind below; the
        // numbers passed to bind are the only link between a value and its column.
        return "INSERT OR REPLACE INTO `projects` (`id`,`title_font_id`,`is_favourite`,`last_visit`,`qrCodeUri`,`name`,`mode`,`json_etag`,`resource_etag`,`title`,`subscription_type`,`summary`,`logo_url`,`nav_bar_foreground_color`,`nav_bar_background_color`,`nav_bar_tint_color`,`app_tint_color`,`support_email`,`prompt_for_app_store_rating`,`allow_social_sharing`,`google_analytics_key`,`next_full_reload`,`supported_orientations`,`entitlements_url`,`entitlements_url_style`,`entitlements_auto_logout`,`entitlements_login_title`,`entitlements_logout_title`,`entitlement_token`,`title_font_size`,`offline_mode`,`privacy_policy_button_title`,`privacy_policy_url`,`keep_all_data_offline`,`entitlements_login_description`,`entitlements_logout_description`,`search_cell_style_id`,`search_collection_style_id`,`downloads_cell_style_id`,`downloads_collection_style_id`,`use_hamburger_menu`,`hamburger_menu_width`,`hamburger_menu_height`,`owner`,`show_unpublished`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds positions 1 to 45 in the exact order of the column list in createQuery. Each
      // nullable string or date is tested first and bound as SQL NULL when absent, because
      // bindString and bindLong need a real value. Booleans are stored as 1 or 0, and float fields
      // are widened to double.
      @Override
      public void bind(SupportSQLiteStatement stmt, TWXProject value) {
        // Position 1 is the id, the value that remove and getProjectById later match against.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitleFontId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitleFontId());
        }
        final int _tmp;
        // SQLite has no boolean column type in use here, so true is written as 1 and false as 0.
        // The readers treat any nonzero integer as true.
        _tmp = value.isFavourite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Long _tmp_1;
        // DateTypeConverter turns the Date into a nullable Long. A null result is bound as SQL
        // NULL, so an unset last visit stays distinct from any stored number and sorts as NULL in
        // the last_visit queries.
        _tmp_1 = DateTypeConverter.toLong(value.getLastVisit());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        // The value from getLastRecievedUri is written to the column named qrCodeUri. Every reader
        // maps that column back into the same constructor slot, so renaming the column on only one
        // side would break the round trip.
        if (value.getLastRecievedUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastRecievedUri());
        }
        // The remaining text fields from name through support_email follow one rule: a null
        // becomes SQL NULL, and any other value is bound as text at the next position, 6 through
        // 18.
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getMode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMode());
        }
        if (value.getJsonEtag() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonEtag());
        }
        if (value.getResourceEtag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getResourceEtag());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTitle());
        }
        if (value.getSubscriptionType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSubscriptionType());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSummary());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLogoUrl());
        }
        if (value.getNavBarForegroundColor() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getNavBarForegroundColor());
        }
        if (value.getNavBarBackgroundColor() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNavBarBackgroundColor());
        }
        if (value.getNavBarTintColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNavBarTintColor());
        }
        if (value.getAppTintColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAppTintColor());
        }
        if (value.getSupportEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSupportEmail());
        }
        final int _tmp_2;
        // Positions 19 and 20 are booleans, stored as 1 or 0 like is_favourite, so the readers get
        // false back exactly when 0 was written.
        _tmp_2 = value.getPromptForAppStoreRating() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getAllowSocialSharing() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        if (value.getGoogleAnalyticsKey() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGoogleAnalyticsKey());
        }
        final Long _tmp_4;
        // Uses the same Date-to-Long conversion as last_visit, at position 22. A null date stays
        // NULL rather than becoming a number.
        _tmp_4 = DateTypeConverter.toLong(value.getNextFullReload());
        if (_tmp_4 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_4);
        }
        if (value.getSupportedOrientations() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSupportedOrientations());
        }
        if (value.getEntitlementsUrl() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getEntitlementsUrl());
        }
        if (value.getEntitlementsUrlStyle() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEntitlementsUrlStyle());
        }
        final int _tmp_5;
        // entitlements_auto_logout at position 26 is another boolean written as 1 or 0.
        _tmp_5 = value.getEntitlementsAutoLogout() ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        if (value.getEntitlementsLoginTitle() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEntitlementsLoginTitle());
        }
        if (value.getEntitlementsLogoutTitle() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getEntitlementsLogoutTitle());
        }
        // entitlement_token is bound as plain text like the other strings. This statement applies
        // no conversion or encoding to it.
        if (value.getEntitlementToken() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getEntitlementToken());
        }
        // A float field cannot be null, so title_font_size always gets a number. bindDouble widens
        // it exactly; for example, 14.5f binds as 14.5.
        stmt.bindDouble(30, value.getTitleFontSize());
        final int _tmp_6;
        // offline_mode at 31 and keep_all_data_offline at 34 are both booleans written as 1 or 0.
        _tmp_6 = value.getOfflineMode() ? 1 : 0;
        stmt.bindLong(31, _tmp_6);
        if (value.getPrivacyPolicyButtonTitle() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getPrivacyPolicyButtonTitle());
        }
        if (value.getPrivacyPolicyUrl() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getPrivacyPolicyUrl());
        }
        final int _tmp_7;
        _tmp_7 = value.getKeepAllDataOffline() ? 1 : 0;
        stmt.bindLong(34, _tmp_7);
        if (value.getEntitlementsLoginDescription() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getEntitlementsLoginDescription());
        }
        if (value.getEntitlementsLogoutDescription() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getEntitlementsLogoutDescription());
        }
        // The four style-id columns at positions 37 to 40 are independent nullable strings, each
        // bound or set to NULL on its own.
        if (value.getSearchCellStyleId() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getSearchCellStyleId());
        }
        if (value.getSearchCollectionStyleId() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getSearchCollectionStyleId());
        }
        if (value.getDownloadsCellStyleId() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDownloadsCellStyleId());
        }
        if (value.getDownloadsCollectionStyleId() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getDownloadsCollectionStyleId());
        }
        final int _tmp_8;
        // use_hamburger_menu is a 1/0 boolean. The width and height that follow are floats widened
        // to double, like the title font size.
        _tmp_8 = value.getUseHamburgerMenu() ? 1 : 0;
        stmt.bindLong(41, _tmp_8);
        stmt.bindDouble(42, value.getHamburgerMenuWidth());
        stmt.bindDouble(43, value.getHamburgerMenuHeight());
        if (value.getOwner() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getOwner());
        }
        final int _tmp_9;
        // Position 45 is the last placeholder. Adding a column means extending the column list,
        // the placeholder count, this bind sequence and every reader's constructor call together.
        _tmp_9 = value.getShowUnpublished() ? 1 : 0;
        stmt.bindLong(45, _tmp_9);
      }
    };
    // The delete adapter keys only on id. Every other field of the passed project is ignored, so
    // even an outdated copy that carries the right id removes the stored row.
    this.__deletionAdapterOfTWXProject = new EntityDeletionOrUpdateAdapter<TWXProject>(__db) {
      @Override
      public String createQuery() {
        // Removes at most the rows whose id equals the bound value. Nothing else in the row has to
        // match.
        return "DELETE FROM `projects` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXProject value) {
        // A null id binds NULL, and id = NULL is never true in SQL. Removing a project that has no
        // id therefore deletes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // The statement for clearAll. It takes no parameters, so the same compiled statement can be
    // reused between calls without rebinding.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row because there is no WHERE clause. Observers registered on projects,
        // such as the LiveData and the paging sources below, are told of the change through the
        // database's invalidation tracking.
        final String _query = "DELETE FROM projects";
        return _query;
      }
    };
  }

  // Writes all given projects in one transaction. Either every row is stored or, if any bind or
  // insert throws, endTransaction rolls all of them back. An empty argument list opens and commits
  // an empty transaction. Because of INSERT OR REPLACE, a project whose key already exists
  // overwrites the stored row instead of failing. Duplicates within one call are applied in order,
  // so the last one wins.
  @Override
  public void insert(TWXProject... projects) {
    // Throws when the calling thread is inside a suspending transaction, where this blocking
    // method must not run. The same guard appears in every blocking method that follows.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXProject.insert(projects);
      // Marks the transaction for commit only after every row has been inserted. Any exception
      // skips this line, so the finally block rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing when marked successful and rolling back otherwise,
      // so the connection is never left inside an open transaction.
      __db.endTransaction();
    }
  }

  // Deletes the row whose id equals project.getId(), inside a transaction. A project that is not
  // stored is a silent no-op. handle returns the number of rows deleted, but that count is
  // discarded here, so callers cannot tell a removal from a no-op.
  @Override
  public void remove(TWXProject project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTWXProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the projects table. The compiled statement is acquired before the transaction starts
  // and released only in the finally block, after the transaction ends, so the holder gets it back
  // even when the delete throws.
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the holder's single compiled statement if no other caller is using it, and
    // otherwise compiles a fresh one. Either way, the statement must be paired with the release
    // call below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but that value is not used. An
      // already empty table simply deletes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement after endTransaction lets the next clearAll reuse it instead of
      // compiling the SQL again.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  // Returns a paging factory over every project. The SQL has no ORDER BY, so row order is whatever
  // SQLite produces and is not promised to stay stable between data sources. The query object is
  // acquired once, when this method is called, and is shared by every data source the factory
  // creates.
  @Override
  public Factory<Integer, TWXProject> getDatasource() {
    final String _sql = "SELECT * FROM projects";
    // Zero bind arguments. The factory below captures this RoomSQLiteQuery instance, so every data
    // source reads through the same object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new Factory<Integer, TWXProject>() {
      // Each call creates a fresh data source. The pager calls this again after the previous
      // source is invalidated by a change to projects.
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // LimitOffsetDataSource counts the full result to learn the total size and then runs the
        // query with LIMIT and OFFSET for each page. Passing "projects" invalidates the source
        // when that table changes. false means the count and page loads are not wrapped in a
        // transaction, so a write between them can make the count and the pages disagree until the
        // next invalidation.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, "projects") {
          // Turns one page's cursor into objects. LimitOffsetDataSource opens and closes the
          // cursor itself, so this method only reads it. Column indexes are looked up by name on
          // every page, so the mapping does not depend on the column order that SELECT * returns.
          // getColumnIndexOrThrow throws if a column is missing.
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            // The qrCodeUri column supplies the value passed as LastRecievedUri, matching the
            // pairing the insert binder writes.
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            // Presized to the page's row count so the list does not regrow. An empty page yields
            // an empty list, never null.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            // moveToNext walks the cursor from before its first row to past its last, so the list
            // keeps the row order of the page.
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpTitleFontId;
              _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              final boolean _tmpIsFavourite;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              // Any nonzero integer reads as true, so only a stored 0 gives false. Rows written by
              // insert hold exactly 1 or 0.
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              // isNull is checked before getLong because getLong on a NULL column is
              // implementation-defined. The check keeps a missing last visit as null instead of a
              // stray number, and DateTypeConverter then receives null.
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              // Strings are read without a null check and handed straight to the constructor. The
              // same pattern covers every text column down to owner.
              _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpMode;
              _tmpMode = cursor.getString(_cursorIndexOfMode);
              final String _tmpJsonEtag;
              _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              final String _tmpResourceEtag;
              _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpSubscriptionType;
              _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              final String _tmpSummary;
              _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              final String _tmpLogoUrl;
              _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              final String _tmpNavBarForegroundColor;
              _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              final String _tmpNavBarBackgroundColor;
              _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              final String _tmpNavBarTintColor;
              _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              final String _tmpAppTintColor;
              _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              final String _tmpSupportEmail;
              _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              // next_full_reload goes through the same NULL check and converter as last_visit, so
              // both dates come back null when they were stored as NULL.
              _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              final String _tmpEntitlementsUrl;
              _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              final String _tmpEntitlementsUrlStyle;
              _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              final String _tmpEntitlementsLogoutTitle;
              _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              final String _tmpEntitlementToken;
              _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              final float _tmpTitleFontSize;
              // Floats are read with no null check, unlike the dates, because the constructor slot
              // is a primitive float and cannot hold null.
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              final String _tmpPrivacyPolicyUrl;
              _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              final String _tmpEntitlementsLogoutDescription;
              _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              final String _tmpSearchCellStyleId;
              _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              final String _tmpSearchCollectionStyleId;
              _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              final String _tmpDownloadsCellStyleId;
              _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              final String _tmpDownloadsCollectionStyleId;
              _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              // The constructor takes 45 positional arguments in the same order as the insert
              // columns. Swapping two arguments of the same type, such as two strings, would still
              // compile but would silently put data in the wrong field.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
              _result.add(_item);
            }
            // Returns one object per row on this page. LimitOffsetDataSource places the list at
            // the page's offset.
            return _result;
          }
        };
      }
    };
  }

  // Loads every project at once on the calling thread, in no guaranteed order, and returns an
  // empty list when the table is empty. Unlike getDatasource, which pages the same SELECT, this
  // holds the whole table in memory.
  @Override
  public List<TWXProject> getAll() {
    final String _sql = "SELECT * FROM projects";
    // Takes a pooled query with no arguments. It is returned to the pool in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the statement with no copied cursor and no cancellation signal. The cursor stays open
    // until the finally block, which must run even if mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the result lacks the named column, for example after a schema
      // change, rather than reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
      final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
      final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
      final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
      final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
      final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
      final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
      final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
      final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
      final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
      final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
      final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
      final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
      final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
      final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
      final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
      final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
      final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
      final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
      final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
      final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
      final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
      final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
      final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
      final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
      final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
      final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
      final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
      final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
      // Presized to the total row count, which here is the whole table.
      final List<TWXProject> _result = new ArrayList<TWXProject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TWXProject _item;
        final String _tmpId;
        // A NULL id comes back from the cursor and is passed on unchanged; the reader neither
        // rejects nor replaces it.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitleFontId;
        _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        // The stored 1/0 for is_favourite becomes a boolean, with any nonzero value reading as
        // true.
        _tmpIsFavourite = _tmp != 0;
        final Date _tmpLastVisit;
        final Long _tmp_1;
        // The NULL test must come first, since getLong on NULL is implementation-defined; only a
        // non-NULL value is read as a long before conversion to a Date.
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
        final String _tmpLastRecievedUri;
        // qrCodeUri again feeds the LastRecievedUri constructor slot.
        _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMode;
        _tmpMode = _cursor.getString(_cursorIndexOfMode);
        final String _tmpJsonEtag;
        _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
        final String _tmpResourceEtag;
        _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSubscriptionType;
        _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final String _tmpNavBarForegroundColor;
        _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
        final String _tmpNavBarBackgroundColor;
        _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        final String _tmpNavBarTintColor;
        _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        final String _tmpAppTintColor;
        _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
        final String _tmpSupportEmail;
        _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
        final boolean _tmpPromptForAppStoreRating;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
        _tmpPromptForAppStoreRating = _tmp_2 != 0;
        final boolean _tmpAllowSocialSharing;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
        _tmpAllowSocialSharing = _tmp_3 != 0;
        final String _tmpGoogleAnalyticsKey;
        _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
        final Date _tmpNextFullReload;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
        }
        // next_full_reload follows the same null-safe Long-to-Date path as last_visit.
        _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
        final String _tmpSupportedOrientations;
        _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
        final String _tmpEntitlementsUrl;
        _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
        final String _tmpEntitlementsUrlStyle;
        _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
        final boolean _tmpEntitlementsAutoLogout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
        _tmpEntitlementsAutoLogout = _tmp_5 != 0;
        final String _tmpEntitlementsLoginTitle;
        _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
        final String _tmpEntitlementsLogoutTitle;
        _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
        final String _tmpEntitlementToken;
        _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
        final float _tmpTitleFontSize;
        // title_font_size is read as a float; the value was stored from a float widened to double,
        // so the narrowing here returns the original.
        _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
        final boolean _tmpOfflineMode;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
        _tmpOfflineMode = _tmp_6 != 0;
        final String _tmpPrivacyPolicyButtonTitle;
        _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
        final String _tmpPrivacyPolicyUrl;
        _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
        final boolean _tmpKeepAllDataOffline;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
        _tmpKeepAllDataOffline = _tmp_7 != 0;
        final String _tmpEntitlementsLoginDescription;
        _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
        final String _tmpEntitlementsLogoutDescription;
        _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
        final String _tmpSearchCellStyleId;
        _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
        final String _tmpSearchCollectionStyleId;
        _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
        final String _tmpDownloadsCellStyleId;
        _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
        final String _tmpDownloadsCollectionStyleId;
        _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
        final boolean _tmpUseHamburgerMenu;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
        _tmpUseHamburgerMenu = _tmp_8 != 0;
        final float _tmpHamburgerMenuWidth;
        _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
        final float _tmpHamburgerMenuHeight;
        _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final boolean _tmpShowUnpublished;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
        _tmpShowUnpublished = _tmp_9 != 0;
        // Builds the object positionally, in the same argument order as every other reader in this
        // class, so a change to the constructor must be applied to all of them.
        _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
        _result.add(_item);
      }
      // The list is complete before the finally block closes the cursor, so nothing returned still
      // depends on the open cursor.
      return _result;
    } finally {
      // Closes the cursor and returns the query to RoomSQLiteQuery's pool whether mapping
      // succeeded or threw. The statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Pages the projects of one owner whose title, summary or id contains query and whose favourite
  // flag equals isFavorite, sorted by title ignoring case and surrounding spaces. Passing false
  // selects only non-favourites, not every project. The arguments are fixed when this method is
  // called; a different search needs a new factory.
  @Override
  public Factory<Integer, TWXProject> searchDatasource(final String owner, final boolean isFavorite,
      final String query) {
    // Each LIKE pattern is '%' followed by query and then '%'. Query "news" becomes "%news%" and
    // matches a title "Daily News", because SQLite's LIKE ignores ASCII case by default. A % or _
    // inside query acts as a wildcard. An empty query gives "%%", which matches any non-null value
    // in those columns. The alias p is declared but not otherwise used.
    final String _sql = "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%') "
        + " AND is_favourite=? ORDER BY lower(trim(title)) ASC";
    // Five parameters, bound in the order the ? marks appear: owner, query three times, then the
    // favourite flag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // A null owner binds NULL, and owner=NULL is never true, so the search returns no rows at all.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    // A null query makes each pattern NULL. No LIKE is then true and nothing matches, so an empty
    // string, not null, is what matches every row.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The same query string is bound again, for the summary pattern.
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Third copy, for the id pattern. The id is compared as text, so any substring of an id also
    // matches.
    _argIndex = 4;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 5;
    final int _tmp;
    // Bound as 1 or 0 to equal the is_favourite values written by insert. A stored value other
    // than 0 or 1 would match neither choice, though a reader would see it as true.
    _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The parameters were bound once, before the factory exists. Every data source it creates,
    // including replacements after invalidation, reruns the same search with the same arguments.
    return new Factory<Integer, TWXProject>() {
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // Only the projects table is watched. A write to it invalidates the current source even
        // when the changed row does not match the search.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, "projects") {
          // Reads one page of search results with the same column mapping as the unfiltered
          // factory. The cursor belongs to the data source, so this method does not close it.
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            // qrCodeUri is mapped into the LastRecievedUri slot, as in every other reader.
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            // Holds one page's matches, already filtered and sorted by SQL. No filtering happens
            // here.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpTitleFontId;
              _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              final boolean _tmpIsFavourite;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              // The flag read back should equal isFavorite, because the WHERE clause matched on
              // it.
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              // Checks for NULL before reading the long, so a project that was never visited still
              // yields a null Date.
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpMode;
              _tmpMode = cursor.getString(_cursorIndexOfMode);
              final String _tmpJsonEtag;
              _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              final String _tmpResourceEtag;
              _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpSubscriptionType;
              _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              final String _tmpSummary;
              _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              final String _tmpLogoUrl;
              _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              final String _tmpNavBarForegroundColor;
              _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              final String _tmpNavBarBackgroundColor;
              _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              final String _tmpNavBarTintColor;
              _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              final String _tmpAppTintColor;
              _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              final String _tmpSupportEmail;
              _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              // next_full_reload gets the same guarded conversion.
              _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              final String _tmpEntitlementsUrl;
              _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              final String _tmpEntitlementsUrlStyle;
              _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              final String _tmpEntitlementsLogoutTitle;
              _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              final String _tmpEntitlementToken;
              _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              final String _tmpPrivacyPolicyUrl;
              _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              final String _tmpEntitlementsLogoutDescription;
              _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              final String _tmpSearchCellStyleId;
              _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              final String _tmpSearchCollectionStyleId;
              _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              final String _tmpDownloadsCellStyleId;
              _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              final String _tmpDownloadsCollectionStyleId;
              _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              // owner should equal the bound owner argument here, since the query filtered on it.
              _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              // Same 45-argument positional construction as the other readers; the order must
              // match the insert column list.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Searches across all owners and both favourite states, newest last_visit first. Rows whose
  // last_visit is NULL sort after every dated row, because SQLite orders NULL lowest and this sort
  // is descending.
  @Override
  public Factory<Integer, TWXProject> searchDatasource(final String query) {
    // Same three contains-patterns as the other searches with no owner filter. Rows tied on
    // last_visit have no defined order among themselves.
    final String _sql = "SELECT * FROM projects p WHERE (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')  "
        + " ORDER BY  last_visit DESC";
    // Three parameters, all of them the same query string, one for each LIKE pattern.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null query leaves every pattern NULL, so this factory then produces no rows.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Second copy of query, for summary.
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Third copy, for id, matched as text.
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The bound statement is shared by every data source this factory produces, so an invalidation
    // reruns the same search.
    return new Factory<Integer, TWXProject>() {
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // Watches only projects. Any insert, remove or clearAll produces a fresh source with the
        // same search arguments.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, "projects") {
          // Maps one page of this search with the same column rules as the other readers; the data
          // source closes the cursor afterwards.
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            // The qrCodeUri column is read into the LastRecievedUri position.
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            // Presized to the page length. The rows arrive in last_visit order from the SQL.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpTitleFontId;
              _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              final boolean _tmpIsFavourite;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              // last_visit drives this query's sort and is also read back null-safely into a Date.
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpMode;
              _tmpMode = cursor.getString(_cursorIndexOfMode);
              final String _tmpJsonEtag;
              _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              final String _tmpResourceEtag;
              _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpSubscriptionType;
              _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              final String _tmpSummary;
              _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              final String _tmpLogoUrl;
              _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              final String _tmpNavBarForegroundColor;
              _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              final String _tmpNavBarBackgroundColor;
              _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              final String _tmpNavBarTintColor;
              _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              final String _tmpAppTintColor;
              _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              final String _tmpSupportEmail;
              _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              // Converted the same way as last_visit, so a NULL next_full_reload gives a null
              // Date.
              _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              final String _tmpEntitlementsUrl;
              _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              final String _tmpEntitlementsUrlStyle;
              _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              final String _tmpEntitlementsLogoutTitle;
              _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              final String _tmpEntitlementToken;
              _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              final String _tmpPrivacyPolicyUrl;
              _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              final String _tmpEntitlementsLogoutDescription;
              _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              final String _tmpSearchCellStyleId;
              _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              final String _tmpSearchCollectionStyleId;
              _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              final String _tmpDownloadsCellStyleId;
              _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              final String _tmpDownloadsCollectionStyleId;
              _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              // Builds each project positionally, in the same order as the insert columns.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // The same owner-scoped contains-search as the three-argument form but without the favourite
  // condition, so favourites and non-favourites both appear, sorted by title ignoring case.
  @Override
  public Factory<Integer, TWXProject> searchDatasource(final String owner, final String query) {
    // lower(trim(title)) sorts "  apple" before "Banana" because they compare as "apple" and
    // "banana". lower only folds ASCII letters by default, and NULL titles sort first under ASC.
    final String _sql = "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%') "
        + "  ORDER BY  lower(trim(title)) ASC";
    // Four parameters: owner, then query three times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null owner binds NULL and matches nothing, as in the favourite-filtered search.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    // A null query makes all three patterns NULL, so no row can pass the OR.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 4;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Arguments are fixed here, and every data source from this factory reruns them unchanged.
    return new Factory<Integer, TWXProject>() {
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // Invalidated by any change to projects, after which the pager requests a new source from
        // the factory.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, "projects") {
          // Maps a page of the owner-scoped search. Like the other convertRows bodies, it reads
          // the cursor without closing it.
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            // Column qrCodeUri feeds LastRecievedUri.
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            // One entry per row in the page, in title order.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              final String _tmpTitleFontId;
              _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              final boolean _tmpIsFavourite;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              // Guarded read: a NULL last_visit becomes a null Date rather than a number.
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpMode;
              _tmpMode = cursor.getString(_cursorIndexOfMode);
              final String _tmpJsonEtag;
              _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              final String _tmpResourceEtag;
              _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpSubscriptionType;
              _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              final String _tmpSummary;
              _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              final String _tmpLogoUrl;
              _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              final String _tmpNavBarForegroundColor;
              _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              final String _tmpNavBarBackgroundColor;
              _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              final String _tmpNavBarTintColor;
              _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              final String _tmpAppTintColor;
              _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              final String _tmpSupportEmail;
              _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              final String _tmpEntitlementsUrl;
              _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              final String _tmpEntitlementsUrlStyle;
              _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              final String _tmpEntitlementsLogoutTitle;
              _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              final String _tmpEntitlementToken;
              _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              final String _tmpPrivacyPolicyUrl;
              _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              final String _tmpEntitlementsLogoutDescription;
              _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              final String _tmpSearchCellStyleId;
              _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              final String _tmpSearchCollectionStyleId;
              _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              final String _tmpDownloadsCellStyleId;
              _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              final String _tmpDownloadsCollectionStyleId;
              _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              // Constructor arguments are in the same positional order as the insert columns.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Returns the project with this id, or null when none exists. Only the first row of the result
  // is read, so any further rows with the same id would be ignored. Runs on the calling thread.
  @Override
  public TWXProject getProjectById(final String id) {
    final String _sql = "SELECT * FROM projects WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, the comparison id=NULL is never true, and the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Opens the cursor without copying it. The finally block closes it on every path.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookups run even when no row matches, so a missing column throws before the
      // empty check.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
      final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
      final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
      final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
      final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
      final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
      final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
      final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
      final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
      final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
      final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
      final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
      final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
      final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
      final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
      final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
      final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
      final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
      final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
      final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
      final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
      final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
      final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
      final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
      final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
      final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
      final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
      final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
      final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
      final TWXProject _result;
      // moveToFirst is false on an empty result, which leads to the else branch and a null return.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitleFontId;
        _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final Date _tmpLastVisit;
        final Long _tmp_1;
        // A stored NULL last_visit yields a null Date, not a number.
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
        final String _tmpLastRecievedUri;
        _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMode;
        _tmpMode = _cursor.getString(_cursorIndexOfMode);
        final String _tmpJsonEtag;
        _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
        final String _tmpResourceEtag;
        _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSubscriptionType;
        _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final String _tmpNavBarForegroundColor;
        _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
        final String _tmpNavBarBackgroundColor;
        _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        final String _tmpNavBarTintColor;
        _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        final String _tmpAppTintColor;
        _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
        final String _tmpSupportEmail;
        _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
        final boolean _tmpPromptForAppStoreRating;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
        _tmpPromptForAppStoreRating = _tmp_2 != 0;
        final boolean _tmpAllowSocialSharing;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
        _tmpAllowSocialSharing = _tmp_3 != 0;
        final String _tmpGoogleAnalyticsKey;
        _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
        final Date _tmpNextFullReload;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
        }
        _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
        final String _tmpSupportedOrientations;
        _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
        final String _tmpEntitlementsUrl;
        _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
        final String _tmpEntitlementsUrlStyle;
        _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
        final boolean _tmpEntitlementsAutoLogout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
        _tmpEntitlementsAutoLogout = _tmp_5 != 0;
        final String _tmpEntitlementsLoginTitle;
        _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
        final String _tmpEntitlementsLogoutTitle;
        _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
        final String _tmpEntitlementToken;
        _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
        final float _tmpTitleFontSize;
        _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
        final boolean _tmpOfflineMode;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
        _tmpOfflineMode = _tmp_6 != 0;
        final String _tmpPrivacyPolicyButtonTitle;
        _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
        final String _tmpPrivacyPolicyUrl;
        _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
        final boolean _tmpKeepAllDataOffline;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
        _tmpKeepAllDataOffline = _tmp_7 != 0;
        final String _tmpEntitlementsLoginDescription;
        _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
        final String _tmpEntitlementsLogoutDescription;
        _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
        final String _tmpSearchCellStyleId;
        _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
        final String _tmpSearchCollectionStyleId;
        _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
        final String _tmpDownloadsCellStyleId;
        _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
        final String _tmpDownloadsCollectionStyleId;
        _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
        final boolean _tmpUseHamburgerMenu;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
        _tmpUseHamburgerMenu = _tmp_8 != 0;
        final float _tmpHamburgerMenuWidth;
        _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
        final float _tmpHamburgerMenuHeight;
        _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final boolean _tmpShowUnpublished;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
        _tmpShowUnpublished = _tmp_9 != 0;
        // Builds the single project with the shared positional argument order.
        _result = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
      } else {
        // No matching row, so null is returned; callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether the project was found, not found, or mapping threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with the greatest last_visit, or null for an empty table. Ties on the largest
  // value have no defined winner. If every last_visit is NULL, one of those rows is still
  // returned, because LIMIT 1 applies after sorting rather than filtering.
  @Override
  public TWXProject getLastVisitedProject() {
    // DESC puts NULL last_visit values at the end, so any dated row wins over an undated one.
    final String _sql = "SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This blocking read is guarded against suspending transactions like the others; the LiveData
    // variant below runs on a background executor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
      final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
      final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
      final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
      final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
      final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
      final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
      final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
      final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
      final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
      final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
      final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
      final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
      final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
      final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
      final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
      final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
      final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
      final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
      final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
      final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
      final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
      final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
      final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
      final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
      final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
      final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
      final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
      final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
      final TWXProject _result;
      // An empty table leaves moveToFirst false, and the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitleFontId;
        _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final Date _tmpLastVisit;
        final Long _tmp_1;
        // The last visit of the chosen row may itself be NULL when no row has a date, so the guard
        // still matters here.
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
        final String _tmpLastRecievedUri;
        _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpMode;
        _tmpMode = _cursor.getString(_cursorIndexOfMode);
        final String _tmpJsonEtag;
        _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
        final String _tmpResourceEtag;
        _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSubscriptionType;
        _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final String _tmpNavBarForegroundColor;
        _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
        final String _tmpNavBarBackgroundColor;
        _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        final String _tmpNavBarTintColor;
        _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        final String _tmpAppTintColor;
        _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
        final String _tmpSupportEmail;
        _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
        final boolean _tmpPromptForAppStoreRating;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
        _tmpPromptForAppStoreRating = _tmp_2 != 0;
        final boolean _tmpAllowSocialSharing;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
        _tmpAllowSocialSharing = _tmp_3 != 0;
        final String _tmpGoogleAnalyticsKey;
        _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
        final Date _tmpNextFullReload;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
        }
        _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
        final String _tmpSupportedOrientations;
        _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
        final String _tmpEntitlementsUrl;
        _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
        final String _tmpEntitlementsUrlStyle;
        _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
        final boolean _tmpEntitlementsAutoLogout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
        _tmpEntitlementsAutoLogout = _tmp_5 != 0;
        final String _tmpEntitlementsLoginTitle;
        _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
        final String _tmpEntitlementsLogoutTitle;
        _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
        final String _tmpEntitlementToken;
        _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
        final float _tmpTitleFontSize;
        _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
        final boolean _tmpOfflineMode;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
        _tmpOfflineMode = _tmp_6 != 0;
        final String _tmpPrivacyPolicyButtonTitle;
        _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
        final String _tmpPrivacyPolicyUrl;
        _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
        final boolean _tmpKeepAllDataOffline;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
        _tmpKeepAllDataOffline = _tmp_7 != 0;
        final String _tmpEntitlementsLoginDescription;
        _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
        final String _tmpEntitlementsLogoutDescription;
        _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
        final String _tmpSearchCellStyleId;
        _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
        final String _tmpSearchCollectionStyleId;
        _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
        final String _tmpDownloadsCellStyleId;
        _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
        final String _tmpDownloadsCollectionStyleId;
        _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
        final boolean _tmpUseHamburgerMenu;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
        _tmpUseHamburgerMenu = _tmp_8 != 0;
        final float _tmpHamburgerMenuWidth;
        _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
        final float _tmpHamburgerMenuHeight;
        _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final boolean _tmpShowUnpublished;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
        _tmpShowUnpublished = _tmp_9 != 0;
        // Same positional construction as every other reader.
        _result = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  // Same query as getLastVisitedProject, but observable. The returned LiveData runs the Callable
  // on a background executor when it becomes active and again whenever projects is invalidated. It
  // delivers null while the table is empty.
  @Override
  public LiveData<TWXProject> getLastVisitedLiveData() {
    final String _sql = "SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1";
    // Acquired once and kept for the whole life of the LiveData. It is not released after each
    // run, only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only "projects". false means each requery is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"projects"}, false, new Callable<TWXProject>() {
      // No suspending-transaction guard here, because this runs on the query executor rather than
      // the caller's thread. Each invalidation reruns the whole mapping and produces a new object.
      @Override
      public TWXProject call() throws Exception {
        // Reuses the same statement on every run. No parameters are bound, so nothing changes
        // between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
          final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
          final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
          final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
          final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
          final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
          final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
          final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
          final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
          final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
          final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
          final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
          final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
          final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
          final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
          final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
          final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
          final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
          final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
          final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
          final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
          final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
          final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
          final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
          final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
          final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
          final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
          final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
          final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
          final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
          final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
          final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
          final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
          final TWXProject _result;
          // An empty table makes moveToFirst false, and the LiveData receives null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitleFontId;
            _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastVisit;
            final Long _tmp_1;
            // Guarded read, so an undated row yields a null last-visit Date instead of a number.
            if (_cursor.isNull(_cursorIndexOfLastVisit)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
            }
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_1);
            final String _tmpLastRecievedUri;
            _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpMode;
            _tmpMode = _cursor.getString(_cursorIndexOfMode);
            final String _tmpJsonEtag;
            _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
            final String _tmpResourceEtag;
            _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSubscriptionType;
            _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            final String _tmpLogoUrl;
            _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            final String _tmpNavBarForegroundColor;
            _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
            final String _tmpNavBarBackgroundColor;
            _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
            final String _tmpNavBarTintColor;
            _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
            final String _tmpAppTintColor;
            _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
            final String _tmpSupportEmail;
            _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
            final boolean _tmpPromptForAppStoreRating;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
            _tmpPromptForAppStoreRating = _tmp_2 != 0;
            final boolean _tmpAllowSocialSharing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
            _tmpAllowSocialSharing = _tmp_3 != 0;
            final String _tmpGoogleAnalyticsKey;
            _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
            final Date _tmpNextFullReload;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
            }
            _tmpNextFullReload = DateTypeConverter.toDate(_tmp_4);
            final String _tmpSupportedOrientations;
            _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
            final String _tmpEntitlementsUrl;
            _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
            final String _tmpEntitlementsUrlStyle;
            _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
            final boolean _tmpEntitlementsAutoLogout;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
            _tmpEntitlementsAutoLogout = _tmp_5 != 0;
            final String _tmpEntitlementsLoginTitle;
            _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
            final String _tmpEntitlementsLogoutTitle;
            _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
            final String _tmpEntitlementToken;
            _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
            final float _tmpTitleFontSize;
            _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
            final boolean _tmpOfflineMode;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
            _tmpOfflineMode = _tmp_6 != 0;
            final String _tmpPrivacyPolicyButtonTitle;
            _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
            final String _tmpPrivacyPolicyUrl;
            _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
            final boolean _tmpKeepAllDataOffline;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
            _tmpKeepAllDataOffline = _tmp_7 != 0;
            final String _tmpEntitlementsLoginDescription;
            _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
            final String _tmpEntitlementsLogoutDescription;
            _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
            final String _tmpSearchCellStyleId;
            _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
            final String _tmpSearchCollectionStyleId;
            _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
            final String _tmpDownloadsCellStyleId;
            _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
            final String _tmpDownloadsCollectionStyleId;
            _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
            final boolean _tmpUseHamburgerMenu;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
            _tmpUseHamburgerMenu = _tmp_8 != 0;
            final float _tmpHamburgerMenuWidth;
            _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
            final float _tmpHamburgerMenuHeight;
            _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
            final String _tmpOwner;
            _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            final boolean _tmpShowUnpublished;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
            _tmpShowUnpublished = _tmp_9 != 0;
            // Positional construction identical to the blocking reader's.
            _result = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run. The statement stays acquired because the next
          // invalidation reruns it.
          _cursor.close();
        }
      }

      // Returns the shared query to the pool only when this Callable is garbage collected, which
      // happens once the LiveData and its observers are no longer referenced. The exact timing
      // depends on the collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
