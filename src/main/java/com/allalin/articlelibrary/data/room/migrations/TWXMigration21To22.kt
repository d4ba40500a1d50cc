package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 21 to 22; every table is dropped and rebuilt empty.
 */
class TWXMigration21To22 : TWXRecreateTablesMigration(21, 22)
