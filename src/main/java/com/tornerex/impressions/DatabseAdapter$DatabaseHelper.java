/*
 * SQLite helper for impressions_db at schema version 1, with one impressions table and a way to
 * delete the database file directly.
 */
package com.tornerex.impressions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class DatabseAdapter$DatabaseHelper extends SQLiteOpenHelper
{
  private final File dbFile;

  public DatabseAdapter$DatabaseHelper(Context context)
  {
    super(context, "impressions_db", null, 1);
    // Resolves the same path that SQLiteOpenHelper opens for this name, so deleteDatabase removes
    // the file behind this helper.
    this.dbFile = context.getDatabasePath("impressions_db");
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE impressions (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TEXT NOT NULL, lot_id INTEGER NOT NULL, source TEXT NOT NULL, impression_position INTEGER, total INTEGER, catalog_id INTEGER, auction_id INTEGER, search_term TEXT );");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Any version change drops the table and every stored impression before recreating it empty.
    db.execSQL("DROP TABLE IF EXISTS impressions");
    onCreate(db);
  }

  public void deleteDatabase() {
    this.dbFile.delete();
  }
}
