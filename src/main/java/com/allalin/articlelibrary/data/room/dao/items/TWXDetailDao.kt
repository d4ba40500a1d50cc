package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.Dao

/**
 * Detail pages read their items through TWXContentItemDao; this DAO declares no queries.
 */
@Dao
interface TWXDetailDao
