package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 17 to 18; every table is dropped and recreated empty.
 */
class TWXMigration17To18 : TWXRecreateTablesMigration(17, 18)
