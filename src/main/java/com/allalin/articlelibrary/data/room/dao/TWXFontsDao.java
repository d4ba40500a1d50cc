/*
 * Declares the queries TWXFontsDao_Impl carries out on the costum_fonts table: every row, one row
 * by id, a replacing insert, and a delete of one project's rows.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;

import java.util.List;

/**
 * Java, so that Kotlin callers may read getAll() both as a call and as the property "all".
 */
@Dao
public interface TWXFontsDao {
  /**
   * Not filtered by project, so rows of every project come back.
   */
  @Query("SELECT * FROM costum_fonts")
  List<TWXCustomFont> getAll();

  @Query("SELECT * FROM costum_fonts WHERE id = :id LIMIT 1")
  TWXCustomFont getById(String id);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(TWXCustomFont... fonts);

  @Query("DELETE FROM costum_fonts WHERE project_id = :projectId")
  void deleteAllByProjectId(String projectId);
}
