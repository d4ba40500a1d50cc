/*
 * Builds the SQLite schema behind TWXDatabase through Room: eight tables with their indexes and
 * foreign keys to projects, plus Room's own master table. createOpenHelper wraps a RoomOpenHelper
 * delegate whose callbacks create, drop, open and validate the database, then hands that callback
 * to the configured open-helper factory. createInvalidationTracker registers the same eight tables
 * so Room can report writes to them, and clearAllTables empties them in one transaction. Each DAO
 * getter lazily builds one DAO bound to this database and caches it. The table list is repeated in
 * createAllTables, dropAllTables, onValidateSchema, the tracker and clearAllTables, so adding or
 * renaming a table means changing all five together.
 */
package com.allalin.articlelibrary.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete Room database: it supplies the open helper, the invalidation tracker and the bulk
 * clear, and it backs every abstract DAO accessor of TWXDatabase with a lazily created, cached
 * instance. The unchecked and deprecation warnings are suppressed for the Room and SQLite APIs
 * used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXDatabase_Impl extends TWXDatabase {
  // Cache for the projects DAO, null until projectsDao() first runs. The field is volatile so that
  // a thread reading it outside the lock sees a fully built object; the fields below follow the
  // same rule for their own DAOs.
  private volatile TWXProjectsDao _tWXProjectsDao;

  // Cached collection-style DAO, filled on the first call to collectionStyleDao().
  private volatile TWXCollectionStyleDao _tWXCollectionStyleDao;

  // Cached item-style DAO; itemStyleDao() returns this TWXNewItemStyleDao type.
  private volatile TWXNewItemStyleDao _tWXNewItemStyleDao;

  private volatile TWXCollectionsDao _tWXCollectionsDao;

  private volatile TWXFontsDao _tWXFontsDao;

  private volatile TWXDurationDao _tWXDurationDao;

  // Cached content-item DAO, returned by itemDao().
  private volatile TWXContentItemDao _tWXContentItemDao;

  private volatile TWXSearchDao _tWXSearchDao;

  private volatile TWXBrowseDao _tWXBrowseDao;

  private volatile TWXDetailDao _tWXDetailDao;

  // Cached analytics DAO, returned by analyticsData().
  private volatile TWXAnalyticsDataDao _tWXAnalyticsDataDao;

  // Called by Room when the database is built; the helper it returns opens the file lazily, and
  // only then do the delegate callbacks below run against the SQLite connection.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number passed to the delegate is the schema version Room compares with the file's stored
    // version to decide between create, migrate or plain open. The two hash strings after the
    // delegate are the identity hash and the legacy hash that RoomOpenHelper checks against the
    // value kept in room_master_table. If the schema changes, the version, the hash in
    // createAllTables and these hashes must all change together, or a stale file is opened as if
    // it matched.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
      // Runs only when the file has no schema yet, or after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so running it on a database that already
      // holds these tables leaves their rows untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The only table with an integer AUTOINCREMENT key, so SQLite assigns each analytics row's
        // id and never reuses a deleted one. The table has no foreign keys and no indexes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)");
        // The collections id is a caller-supplied TEXT key. project_id is nullable and references
        // projects(id) with NO ACTION, so deleting a project that still has collections fails once
        // foreign keys are enforced. A null project_id is never checked. collection_style_id is
        // only indexed, not constrained.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, `title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, `is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, `product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, `previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, `published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Index names are part of the validated schema, so renaming one here without doing the
        // same in onValidateSchema makes every later open fail validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `project_coll` ON `collections` (`project_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `collection_style_coll` ON `collections` (`collection_style_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `project_id` TEXT, `number_of_columns` INTEGER NOT NULL, `allow_swiping_in_detail_view` INTEGER NOT NULL, `show_scrollbars` INTEGER NOT NULL, `padding_top` REAL NOT NULL, `padding_right` REAL NOT NULL, `padding_bottom` REAL NOT NULL, `padding_left` REAL NOT NULL, `spacing_horizontal` INTEGER NOT NULL, `spacing_vertical` INTEGER NOT NULL, `scroll_direction` TEXT, `background_color` TEXT, `text_color` TEXT, `background_image` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `project_col_style` ON `collection_styles` (`project_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `project_item` ON `content_items` (`project_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `cell_style_item` ON `content_items` (`cell_style_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `collection_item` ON `content_items` (`collection_id`)");
        // costum_fonts stores a project_id with neither a foreign key nor an index, so its rows
        // survive when their project is deleted, and queries on project_id scan the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `costum_fonts` (`id` TEXT NOT NULL, `font_type` TEXT, `checksum` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `project_id` TEXT, `title` TEXT, `summary` TEXT, `product_identifier` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `project_dur` ON `durations` (`project_id`)");
        // projects is created after the tables that reference it. SQLite accepts a foreign key
        // that names a table not yet created and resolves the parent only when rows are changed,
        // so this order works as long as all tables exist before the first insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, `show_unpublished` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // item_styles has a nullable project_id with no foreign key. Its spans and row height are
        // REAL NOT NULL, so they map to non-null floating-point fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds one row recording the schema identity. RoomOpenHelper reads it
        // on every open to confirm that the file was built by this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps the table at one row: running createAllTables again overwrites
        // the stored hash instead of adding a second row. This string must equal the identity hash
        // passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c2b074161deb51514fc543d6fdce192d')");
      }

      // Used for destructive migration. It removes every table of this schema but leaves
      // room_master_table in place for createAllTables to overwrite. The drop order does not
      // matter here because DROP TABLE IF EXISTS on a missing table is a no-op.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `analytics_data`");
        _db.execSQL("DROP TABLE IF EXISTS `collections`");
        _db.execSQL("DROP TABLE IF EXISTS `collection_styles`");
        _db.execSQL("DROP TABLE IF EXISTS `content_items`");
        _db.execSQL("DROP TABLE IF EXISTS `costum_fonts`");
        _db.execSQL("DROP TABLE IF EXISTS `durations`");
        _db.execSQL("DROP TABLE IF EXISTS `projects`");
        _db.execSQL("DROP TABLE IF EXISTS `item_styles`");
        // mCallbacks holds the callbacks registered on the database builder and may be null when
        // none were added. The indexed loop reads the size once, before calling any callback.
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a fresh file, so registered callbacks can seed data into
      // tables that already exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration. The order of its three steps matters:
      // the connection is stored first, then foreign keys are turned on, then invalidation
      // tracking is set up, all before user callbacks see the database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the base class; later transaction and query calls on this
        // database go through it.
        mDatabase = _db;
        // SQLite turns foreign key enforcement off on each new connection, so it must be set on
        // every open. Without it, the REFERENCES clauses in createAllTables are recorded but never
        // checked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Installs the tracker's bookkeeping on this connection so that writes to the tables
        // registered in createInvalidationTracker can be detected and reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onOpen(_db);
          }
        }
      }

      // Removes any FTS sync triggers before a migration rewrites tables. createAllTables defines
      // no virtual tables, so this finds nothing to drop here.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the schema on disk with the expected one, table by table, and returns at the
      // first mismatch. For each table the expected TableInfo is built from column, foreign-key
      // and index sets, TableInfo.read fetches the actual one from the database, and equals
      // decides the result. A failed result carries both renderings so the differing column or
      // index can be spotted.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes its name, its declared SQL type, whether it is NOT NULL, and its
        // 1-based position in the primary key (0 means not part of the key). The map capacity
        // matches the column count, 5 here.
        final HashMap<String, TableInfo.Column> _columnsAnalyticsData = new HashMap<String, TableInfo.Column>(5);
        _columnsAnalyticsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table must have no foreign keys and no indexes at all; an index
        // added by hand to analytics_data would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsData = new TableInfo("analytics_data", _columnsAnalyticsData, _foreignKeysAnalyticsData, _indicesAnalyticsData);
        final TableInfo _existingAnalyticsData = TableInfo.read(_db, "analytics_data");
        // TableInfo.equals compares the column maps, foreign keys and index sets. A missing,
        // extra, retyped or nullability-changed column makes the check fail, so the open helper
        // reports a schema mismatch instead of opening the file.
        if (! _infoAnalyticsData.equals(_existingAnalyticsData)) {
          // The message names the table and its model class, then prints the expected TableInfo
          // and the TableInfo found on disk.
          return new RoomOpenHelper.ValidationResult(false, "analytics_data(com.allalin.articlelibrary.data.room.models.TWXAnalyticsData).\n"
                  + " Expected:\n" + _infoAnalyticsData + "\n"
                  + " Found:\n" + _existingAnalyticsData);
        }
        final HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(21);
        _columnsCollections.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("collection_style_id", new TableInfo.Column("collection_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_free", new TableInfo.Column("is_free", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_most_recent", new TableInfo.Column("is_most_recent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_root", new TableInfo.Column("is_root", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("requires_entitlements", new TableInfo.Column("requires_entitlements", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("product_identifier", new TableInfo.Column("product_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("sort_mode", new TableInfo.Column("sort_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("open_collection_as", new TableInfo.Column("open_collection_as", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("previous_open_collection_as", new TableInfo.Column("previous_open_collection_as", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("purchase_title", new TableInfo.Column("purchase_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("purchase_info", new TableInfo.Column("purchase_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_offline", new TableInfo.Column("is_offline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_atomic", new TableInfo.Column("is_atomic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("published_on", new TableInfo.Column("published_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("created_on", new TableInfo.Column("created_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_hamburger_menu", new TableInfo.Column("is_hamburger_menu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One foreign key: project_id to projects.id with NO ACTION on update and delete. The
        // action strings must match the CREATE statement exactly.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCollections.add(new TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION", Arrays.asList("project_id"), Arrays.asList("id")));
        // Both indexes are non-unique (the false argument), matching the plain CREATE INDEX
        // statements in createAllTables.
        final HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(2);
        _indicesCollections.add(new TableInfo.Index("project_coll", false, Arrays.asList("project_id")));
        _indicesCollections.add(new TableInfo.Index("collection_style_coll", false, Arrays.asList("collection_style_id")));
        final TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
        final TableInfo _existingCollections = TableInfo.read(_db, "collections");
        if (! _infoCollections.equals(_existingCollections)) {
          return new RoomOpenHelper.ValidationResult(false, "collections(com.allalin.articlelibrary.data.room.models.TWXCollection).\n"
                  + " Expected:\n" + _infoCollections + "\n"
                  + " Found:\n" + _existingCollections);
        }
        // Expected shape of collection_styles: 15 columns. The paddings are REAL NOT NULL while
        // the spacings are INTEGER NOT NULL, as declared in its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCollectionStyles = new HashMap<String, TableInfo.Column>(15);
        _columnsCollectionStyles.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("number_of_columns", new TableInfo.Column("number_of_columns", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("allow_swiping_in_detail_view", new TableInfo.Column("allow_swiping_in_detail_view", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("show_scrollbars", new TableInfo.Column("show_scrollbars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("padding_top", new TableInfo.Column("padding_top", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("padding_right", new TableInfo.Column("padding_right", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("padding_bottom", new TableInfo.Column("padding_bottom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("padding_left", new TableInfo.Column("padding_left", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("spacing_horizontal", new TableInfo.Column("spacing_horizontal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("spacing_vertical", new TableInfo.Column("spacing_vertical", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("scroll_direction", new TableInfo.Column("scroll_direction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("background_color", new TableInfo.Column("background_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("text_color", new TableInfo.Column("text_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("background_image", new TableInfo.Column("background_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Same single foreign key to projects as collections, so a collection style blocks
        // deleting its project while foreign keys are on.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionStyles = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCollectionStyles.add(new TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION", Arrays.asList("project_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCollectionStyles = new HashSet<TableInfo.Index>(1);
        _indicesCollectionStyles.add(new TableInfo.Index("project_col_style", false, Arrays.asList("project_id")));
        final TableInfo _infoCollectionStyles = new TableInfo("collection_styles", _columnsCollectionStyles, _foreignKeysCollectionStyles, _indicesCollectionStyles);
        final TableInfo _existingCollectionStyles = TableInfo.read(_db, "collection_styles");
        if (! _infoCollectionStyles.equals(_existingCollectionStyles)) {
          return new RoomOpenHelper.ValidationResult(false, "collection_styles(com.allalin.articlelibrary.data.room.models.TWXCollectionStyle).\n"
                  + " Expected:\n" + _infoCollectionStyles + "\n"
                  + " Found:\n" + _existingCollectionStyles);
        }
        // content_items is checked with 31 columns. For example, if a database lacked
        // published_on, TableInfo.read would return 30 columns, equals would be false, and
        // validation would stop here before projects or item_styles are checked.
        final HashMap<String, TableInfo.Column> _columnsContentItems = new HashMap<String, TableInfo.Column>(31);
        _columnsContentItems.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("cell_style_id", new TableInfo.Column("cell_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("target_content_item_id", new TableInfo.Column("target_content_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("target_collection_id", new TableInfo.Column("target_collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("article_url", new TableInfo.Column("article_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("sharing_text", new TableInfo.Column("sharing_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("is_free", new TableInfo.Column("is_free", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("is_most_recent", new TableInfo.Column("is_most_recent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("product_identifier", new TableInfo.Column("product_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_size", new TableInfo.Column("content_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_version", new TableInfo.Column("content_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("last_visit", new TableInfo.Column("last_visit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("show_in_toc", new TableInfo.Column("show_in_toc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("show_in_browse", new TableInfo.Column("show_in_browse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("show_in_detail", new TableInfo.Column("show_in_detail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("has_content", new TableInfo.Column("has_content", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_data", new TableInfo.Column("content_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_url_string", new TableInfo.Column("content_url_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_template", new TableInfo.Column("content_template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("text_library", new TableInfo.Column("text_library", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("image_library", new TableInfo.Column("image_library", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("disk_usage", new TableInfo.Column("disk_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("purchase_title", new TableInfo.Column("purchase_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("purchase_info", new TableInfo.Column("purchase_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("published_on", new TableInfo.Column("published_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Only project_id is a foreign key; collection_id and cell_style_id appear only in the
        // three-index set below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentItems = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysContentItems.add(new TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION", Arrays.asList("project_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesContentItems = new HashSet<TableInfo.Index>(3);
        _indicesContentItems.add(new TableInfo.Index("project_item", false, Arrays.asList("project_id")));
        _indicesContentItems.add(new TableInfo.Index("cell_style_item", false, Arrays.asList("cell_style_id")));
        _indicesContentItems.add(new TableInfo.Index("collection_item", false, Arrays.asList("collection_id")));
        final TableInfo _infoContentItems = new TableInfo("content_items", _columnsContentItems, _foreignKeysContentItems, _indicesContentItems);
        final TableInfo _existingContentItems = TableInfo.read(_db, "content_items");
        if (! _infoContentItems.equals(_existingContentItems)) {
          return new RoomOpenHelper.ValidationResult(false, "content_items(com.allalin.articlelibrary.data.room.models.TWXContentItem).\n"
                  + " Expected:\n" + _infoContentItems + "\n"
                  + " Found:\n" + _existingContentItems);
        }
        // costum_fonts expects four columns and, through the two empty sets, no foreign keys or
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsCostumFonts = new HashMap<String, TableInfo.Column>(4);
        _columnsCostumFonts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCostumFonts.put("font_type", new TableInfo.Column("font_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCostumFonts.put("checksum", new TableInfo.Column("checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCostumFonts.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCostumFonts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCostumFonts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCostumFonts = new TableInfo("costum_fonts", _columnsCostumFonts, _foreignKeysCostumFonts, _indicesCostumFonts);
        final TableInfo _existingCostumFonts = TableInfo.read(_db, "costum_fonts");
        if (! _infoCostumFonts.equals(_existingCostumFonts)) {
          return new RoomOpenHelper.ValidationResult(false, "costum_fonts(com.allalin.articlelibrary.data.room.models.TWXCustomFont).\n"
                  + " Expected:\n" + _infoCostumFonts + "\n"
                  + " Found:\n" + _existingCostumFonts);
        }
        // durations has five columns and one indexed foreign key to projects, following the same
        // pattern as collection_styles.
        final HashMap<String, TableInfo.Column> _columnsDurations = new HashMap<String, TableInfo.Column>(5);
        _columnsDurations.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("product_identifier", new TableInfo.Column("product_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDurations = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDurations.add(new TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION", Arrays.asList("project_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDurations = new HashSet<TableInfo.Index>(1);
        _indicesDurations.add(new TableInfo.Index("project_dur", false, Arrays.asList("project_id")));
        final TableInfo _infoDurations = new TableInfo("durations", _columnsDurations, _foreignKeysDurations, _indicesDurations);
        final TableInfo _existingDurations = TableInfo.read(_db, "durations");
        if (! _infoDurations.equals(_existingDurations)) {
          return new RoomOpenHelper.ValidationResult(false, "durations(com.allalin.articlelibrary.data.room.models.TWXDuration).\n"
                  + " Expected:\n" + _infoDurations + "\n"
                  + " Found:\n" + _existingDurations);
        }
        // projects is the widest table, with 45 columns and capacity 45. It is the parent table of
        // the foreign keys above and has none of its own. Boolean-like flags are INTEGER NOT NULL,
        // while timestamps such as last_visit and next_full_reload are nullable INTEGER.
        final HashMap<String, TableInfo.Column> _columnsProjects = new HashMap<String, TableInfo.Column>(45);
        _columnsProjects.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("title_font_id", new TableInfo.Column("title_font_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("is_favourite", new TableInfo.Column("is_favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("last_visit", new TableInfo.Column("last_visit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("qrCodeUri", new TableInfo.Column("qrCodeUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("json_etag", new TableInfo.Column("json_etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("resource_etag", new TableInfo.Column("resource_etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("subscription_type", new TableInfo.Column("subscription_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("logo_url", new TableInfo.Column("logo_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("nav_bar_foreground_color", new TableInfo.Column("nav_bar_foreground_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("nav_bar_background_color", new TableInfo.Column("nav_bar_background_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("nav_bar_tint_color", new TableInfo.Column("nav_bar_tint_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("app_tint_color", new TableInfo.Column("app_tint_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("support_email", new TableInfo.Column("support_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("prompt_for_app_store_rating", new TableInfo.Column("prompt_for_app_store_rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("allow_social_sharing", new TableInfo.Column("allow_social_sharing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("google_analytics_key", new TableInfo.Column("google_analytics_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("next_full_reload", new TableInfo.Column("next_full_reload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("supported_orientations", new TableInfo.Column("supported_orientations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_url", new TableInfo.Column("entitlements_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_url_style", new TableInfo.Column("entitlements_url_style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_auto_logout", new TableInfo.Column("entitlements_auto_logout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_login_title", new TableInfo.Column("entitlements_login_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_logout_title", new TableInfo.Column("entitlements_logout_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlement_token", new TableInfo.Column("entitlement_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("title_font_size", new TableInfo.Column("title_font_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("offline_mode", new TableInfo.Column("offline_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("privacy_policy_button_title", new TableInfo.Column("privacy_policy_button_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("privacy_policy_url", new TableInfo.Column("privacy_policy_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("keep_all_data_offline", new TableInfo.Column("keep_all_data_offline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_login_description", new TableInfo.Column("entitlements_login_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_logout_description", new TableInfo.Column("entitlements_logout_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("search_cell_style_id", new TableInfo.Column("search_cell_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("search_collection_style_id", new TableInfo.Column("search_collection_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("downloads_cell_style_id", new TableInfo.Column("downloads_cell_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("downloads_collection_style_id", new TableInfo.Column("downloads_collection_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("use_hamburger_menu", new TableInfo.Column("use_hamburger_menu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("hamburger_menu_width", new TableInfo.Column("hamburger_menu_width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("hamburger_menu_height", new TableInfo.Column("hamburger_menu_height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("show_unpublished", new TableInfo.Column("show_unpublished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // As the parent table, projects declares no foreign keys and no indexes; lookups by id use
        // its primary key.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjects = new TableInfo("projects", _columnsProjects, _foreignKeysProjects, _indicesProjects);
        final TableInfo _existingProjects = TableInfo.read(_db, "projects");
        if (! _infoProjects.equals(_existingProjects)) {
          return new RoomOpenHelper.ValidationResult(false, "projects(com.allalin.articlelibrary.data.room.models.TWXProject).\n"
                  + " Expected:\n" + _infoProjects + "\n"
                  + " Found:\n" + _existingProjects);
        }
        // item_styles expects 11 columns; coll_span, row_span and row_height must stay REAL NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsItemStyles = new HashMap<String, TableInfo.Column>(11);
        _columnsItemStyles.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("coll_span", new TableInfo.Column("coll_span", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("row_span", new TableInfo.Column("row_span", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("row_height", new TableInfo.Column("row_height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("background_color", new TableInfo.Column("background_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("image_layers", new TableInfo.Column("image_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("text_layers", new TableInfo.Column("text_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("line_layers", new TableInfo.Column("line_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("status_layers", new TableInfo.Column("status_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("toc_style", new TableInfo.Column("toc_style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemStyles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemStyles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemStyles = new TableInfo("item_styles", _columnsItemStyles, _foreignKeysItemStyles, _indicesItemStyles);
        final TableInfo _existingItemStyles = TableInfo.read(_db, "item_styles");
        if (! _infoItemStyles.equals(_existingItemStyles)) {
          return new RoomOpenHelper.ValidationResult(false, "item_styles(com.allalin.articlelibrary.data.room.models.TWXItemStyle).\n"
                  + " Expected:\n" + _infoItemStyles + "\n"
                  + " Found:\n" + _existingItemStyles);
        }
        // Reached only when all eight tables match, so the open can go on to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c2b074161deb51514fc543d6fdce192d", "ff4d74b43062139cf4d921e91c906a6c");
    // Builds the SQLite helper configuration from Room's configuration: the same context, the same
    // file name, and the RoomOpenHelper above as the callback that drives create, upgrade and
    // open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the database builder, so the concrete SQLite implementation is chosen
    // there. This method only passes it the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches the eight entity tables. Both maps are empty because the schema has no FTS
  // shadow tables and no views that depend on other tables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE statements exactly. A table left out of this list would
    // change silently, without notifying observers of the data.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_data","collections","collection_styles","content_items","costum_fonts","durations","projects","item_styles");
  }

  // Deletes every row from all eight tables but keeps the schema and room_master_table. It must
  // run off the main thread and fails fast if it does not.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below can
    // block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // defer_foreign_keys is used only from Lollipop upward. Older API levels take the other path,
    // which turns enforcement off entirely.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Set inside the transaction: foreign key checks are postponed until commit. Child rows
        // and their projects can then be deleted in any order, and the constraints are checked
        // once, when every table is already empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `analytics_data`");
      _db.execSQL("DELETE FROM `collections`");
      _db.execSQL("DELETE FROM `collection_styles`");
      _db.execSQL("DELETE FROM `content_items`");
      _db.execSQL("DELETE FROM `costum_fonts`");
      _db.execSQL("DELETE FROM `durations`");
      _db.execSQL("DELETE FROM `projects`");
      _db.execSQL("DELETE FROM `item_styles`");
      // Marks the transaction for commit; if any DELETE throws, this is skipped and endTransaction
      // rolls all eight deletes back together.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on the older path, whether or not the deletes succeeded.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full WAL checkpoint so the deletions reach the main database file. The cursor is
      // closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had its own transaction open around
      // this call, the file is not compacted and only the rows are gone.
      if (!_db.inTransaction()) {
        // Rebuilds the file to release the pages freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the single projects DAO for this database, using double-checked locking. The fast path
  // reads the volatile field without locking. On a miss, the lock on this database makes sure that
  // two threads racing here create only one TWXProjectsDao_Impl.
  @Override
  public TWXProjectsDao projectsDao() {
    if (_tWXProjectsDao != null) {
      return _tWXProjectsDao;
    } else {
      // The lock is the database object itself, shared with every other DAO getter, so first-time
      // creation of different DAOs is serialised.
      synchronized(this) {
        // Checked again under the lock: another thread may have filled the field between the first
        // check and acquiring the lock.
        if(_tWXProjectsDao == null) {
          _tWXProjectsDao = new TWXProjectsDao_Impl(this);
        }
        return _tWXProjectsDao;
      }
    }
  }

  // Same lazy, locked, single-instance pattern as projectsDao; the DAO is built with this database
  // and then reused.
  @Override
  public TWXCollectionStyleDao collectionStyleDao() {
    if (_tWXCollectionStyleDao != null) {
      return _tWXCollectionStyleDao;
    } else {
      synchronized(this) {
        if(_tWXCollectionStyleDao == null) {
          _tWXCollectionStyleDao = new TWXCollectionStyleDao_Impl(this);
        }
        return _tWXCollectionStyleDao;
      }
    }
  }

  // Lazily creates the item-style DAO. The method name and the TWXNewItemStyleDao type differ, and
  // callers reach it only through this name.
  @Override
  public TWXNewItemStyleDao itemStyleDao() {
    if (_tWXNewItemStyleDao != null) {
      return _tWXNewItemStyleDao;
    } else {
      synchronized(this) {
        if(_tWXNewItemStyleDao == null) {
          _tWXNewItemStyleDao = new TWXNewItemStyleDao_Impl(this);
        }
        return _tWXNewItemStyleDao;
      }
    }
  }

  // Returns the one collections DAO, creating it on first use under the shared lock.
  @Override
  public TWXCollectionsDao collectionsDao() {
    if (_tWXCollectionsDao != null) {
      return _tWXCollectionsDao;
    } else {
      synchronized(this) {
        if(_tWXCollectionsDao == null) {
          _tWXCollectionsDao = new TWXCollectionsDao_Impl(this);
        }
        return _tWXCollectionsDao;
      }
    }
  }

  // Lazily creates and caches the fonts DAO, which reads and writes the costum_fonts table.
  @Override
  public TWXFontsDao fontsDao() {
    if (_tWXFontsDao != null) {
      return _tWXFontsDao;
    } else {
      synchronized(this) {
        if(_tWXFontsDao == null) {
          _tWXFontsDao = new TWXFontsDao_Impl(this);
        }
        return _tWXFontsDao;
      }
    }
  }

  // Returns the cached durations DAO, building it on first call with the same double-checked
  // locking.
  @Override
  public TWXDurationDao durationDao() {
    if (_tWXDurationDao != null) {
      return _tWXDurationDao;
    } else {
      synchronized(this) {
        if(_tWXDurationDao == null) {
          _tWXDurationDao = new TWXDurationDao_Impl(this);
        }
        return _tWXDurationDao;
      }
    }
  }

  // Returns the one content-item DAO, created on first use and bound to this database.
  @Override
  public TWXContentItemDao itemDao() {
    if (_tWXContentItemDao != null) {
      return _tWXContentItemDao;
    } else {
      synchronized(this) {
        if(_tWXContentItemDao == null) {
          _tWXContentItemDao = new TWXContentItemDao_Impl(this);
        }
        return _tWXContentItemDao;
      }
    }
  }

  // Search DAO from the items package, created once and cached in a volatile field like the
  // others.
  @Override
  public TWXSearchDao searchDao() {
    if (_tWXSearchDao != null) {
      return _tWXSearchDao;
    } else {
      synchronized(this) {
        if(_tWXSearchDao == null) {
          _tWXSearchDao = new TWXSearchDao_Impl(this);
        }
        return _tWXSearchDao;
      }
    }
  }

  // Returns the cached browse DAO, creating it under the database lock on first access.
  @Override
  public TWXBrowseDao browseDao() {
    if (_tWXBrowseDao != null) {
      return _tWXBrowseDao;
    } else {
      synchronized(this) {
        if(_tWXBrowseDao == null) {
          _tWXBrowseDao = new TWXBrowseDao_Impl(this);
        }
        return _tWXBrowseDao;
      }
    }
  }

  // Returns the cached detail DAO; the first caller creates it, and later callers take the
  // lock-free path.
  @Override
  public TWXDetailDao detailDao() {
    if (_tWXDetailDao != null) {
      return _tWXDetailDao;
    } else {
      synchronized(this) {
        if(_tWXDetailDao == null) {
          _tWXDetailDao = new TWXDetailDao_Impl(this);
        }
        return _tWXDetailDao;
      }
    }
  }

  // Returns the one analytics DAO, which works on analytics_data, the only table whose keys SQLite
  // assigns itself.
  @Override
  public TWXAnalyticsDataDao analyticsData() {
    if (_tWXAnalyticsDataDao != null) {
      return _tWXAnalyticsDataDao;
    } else {
      synchronized(this) {
        if(_tWXAnalyticsDataDao == null) {
          _tWXAnalyticsDataDao = new TWXAnalyticsDataDao_Impl(this);
        }
        return _tWXAnalyticsDataDao;
      }
    }
  }
}
