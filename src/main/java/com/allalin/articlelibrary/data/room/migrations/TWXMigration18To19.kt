package com.allalin.articlelibrary.data.room.migrations

/**
 * Moves version 18 to 19 by dropping and recreating every table.
 */
class TWXMigration18To19 : TWXRecreateTablesMigration(18, 19)
