package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 22 to 23, whose schema SCHEMA_23 creates directly.
 */
class TWXMigration22To23 : TWXRecreateTablesMigration(22, 23)
