package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 16 to 17 by wiping and recreating every table.
 */
class TWXMigration16To17 : TWXRecreateTablesMigration(16, 17)
