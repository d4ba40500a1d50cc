package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 19 to 20; all tables are dropped and rebuilt empty.
 */
class TWXMigration19To20 : TWXRecreateTablesMigration(19, 20)
