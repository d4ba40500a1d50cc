package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 20 to 21 by wiping and recreating every table.
 */
class TWXMigration20To21 : TWXRecreateTablesMigration(20, 21)
