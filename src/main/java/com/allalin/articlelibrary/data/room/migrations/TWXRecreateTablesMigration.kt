/*
 * Room migration base that wipes a database whatever its starting version. It lists every user
 * table and view in sqlite_master, drops the views and then the tables, and runs the fixed
 * SCHEMA_23 statements to rebuild tables and indices. Subclasses only pass their version pair, so
 * Room picks one for each step. In a chain such as 20 to 21 to 22 to 23, each step wipes and
 * rebuilds again, and the database ends with the same empty tables.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The schemas before version 23 are not kept, so a migration from any of them drops the old
 * tables and views and creates the version 23 tables empty; the next project load refills them
 * from the server. Room's own bookkeeping tables are kept.
 */
abstract class TWXRecreateTablesMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    /**
     * Runs inside the transaction SQLiteOpenHelper opens around an upgrade, so a failing statement
     * leaves the old database as it was.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // Names are collected first and the cursor is closed by use before any DROP, so
        // sqlite_master is never changed while it is still being read.
        val views = ArrayList<String>()
        val tables = ArrayList<String>()
        // The filter skips SQLite's internal sqlite_ tables, such as sqlite_sequence kept for
        // AUTOINCREMENT, plus android_metadata and room_master_table.
        database.query("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view') AND name NOT LIKE 'sqlite_%' AND name NOT IN ('android_metadata', 'room_master_table')").use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is the type and column 1 the name; anything that is not a view must be
                // a table, since the query admits only those two types.
                if (cursor.getString(0) == "view") views.add(cursor.getString(1)) else tables.add(cursor.getString(1))
            }
        }
        // Views first, as they may read the tables dropped after them.
        for (view in views) {
            // Backquotes let names with spaces or keywords still parse, and IF EXISTS keeps an
            // object that is already gone from failing the migration.
            database.execSQL("DROP VIEW IF EXISTS `$view`")
        }
        for (table in tables) {
            // Dropping a table also drops its indices and triggers, so the CREATE INDEX statements
            // below never meet a leftover index of the same name.
            database.execSQL("DROP TABLE IF EXISTS `$table`")
        }
        // Runs in array order, each table followed by its indices. A foreign key may name projects
        // before that table exists, since SQLite checks the parent table only when rows change.
        for (statement in SCHEMA_23) {
            database.execSQL(statement)
        }
    }

    /**
     * SCHEMA_23 must match Room's expected schema column for column, because after migrating Room
     * compares the tables with its own schema and throws on any difference.
     */
    companion object {
        /**
         * The version 23 tables and indices, as TWXDatabase_Impl.createAllTables creates them.
         */
        private val SCHEMA_23 = arrayOf(
            "CREATE TABLE IF NOT EXISTS `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)",
            "CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, `title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, `is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, `product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, `previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, `published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            "CREATE INDEX IF NOT EXISTS `project_coll` ON `collections` (`project_id`)",
            "CREATE INDEX IF NOT EXISTS `collection_style_coll` ON `collections` (`collection_style_id`)",
            "CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `project_id` TEXT, `number_of_columns` INTEGER NOT NULL, `allow_swiping_in_detail_view` INTEGER NOT NULL, `show_scrollbars` INTEGER NOT NULL, `padding_top` REAL NOT NULL, `padding_right` REAL NOT NULL, `padding_bottom` REAL NOT NULL, `padding_left` REAL NOT NULL, `spacing_horizontal` INTEGER NOT NULL, `spacing_vertical` INTEGER NOT NULL, `scroll_direction` TEXT, `background_color` TEXT, `text_color` TEXT, `background_image` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            "CREATE INDEX IF NOT EXISTS `project_col_style` ON `collection_styles` (`project_id`)",
            "CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            "CREATE INDEX IF NOT EXISTS `project_item` ON `content_items` (`project_id`)",
            "CREATE INDEX IF NOT EXISTS `cell_style_item` ON `content_items` (`cell_style_id`)",
            "CREATE INDEX IF NOT EXISTS `collection_item` ON `content_items` (`collection_id`)",
            "CREATE TABLE IF NOT EXISTS `costum_fonts` (`id` TEXT NOT NULL, `font_type` TEXT, `checksum` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `project_id` TEXT, `title` TEXT, `summary` TEXT, `product_identifier` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            "CREATE INDEX IF NOT EXISTS `project_dur` ON `durations` (`project_id`)",
            "CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, `show_unpublished` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, PRIMARY KEY(`id`))"
        )
    }
}
