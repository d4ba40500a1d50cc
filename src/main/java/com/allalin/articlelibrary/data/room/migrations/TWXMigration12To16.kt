package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 12 straight to 16 by dropping and recreating all tables.
 */
class TWXMigration12To16 : TWXRecreateTablesMigration(12, 16)
