/*
 * Keeps impression rows in SQLite. The insert methods write rows and return the table's total row
 * count, or -1 after an SQLite error, which is logged and answered by deleting the database file.
 * readAll appends all rows to a caller's list, and clear deletes them. The insert methods close
 * the helper when done, so each call reopens the database.
 */
package com.tornerex.impressions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;

import java.util.List;

public class DatabseAdapter
{
  private final DatabseAdapter$DatabaseHelper dbHelper;

  public DatabseAdapter(Context context)
  {
    this.dbHelper = new DatabseAdapter$DatabaseHelper(context);
  }

  public int insert(ImpressionObject impressionObject)
  {
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();

      db.insert("impressions", null, impressionObject.toContentValues());

      // Counts every row in the table, not only this one, so the caller can compare the total with
      // its flush threshold.
      cursor = db.rawQuery("SELECT COUNT(*) FROM impressions", null);
      cursor.moveToFirst();
      return cursor.getInt(0);
    } catch (SQLiteException err) {
      AnalyticsUtil.logException(err);
      this.dbHelper.deleteDatabase();
      return -1;
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      this.dbHelper.close();
    }
  }

  public int insertAll(List<ImpressionObject> impressionObjectList)
  {
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();

      db.beginTransaction();
      // SQLiteDatabase.insert signals a failed row by returning -1 rather than throwing, so the
      // batch goes on and that row is simply missing from the count.
      for (int i = 0; i < impressionObjectList.size(); i++) {
        db.insert("impressions", null, impressionObjectList.get(i).toContentValues());
      }

      db.setTransactionSuccessful();
      db.endTransaction();

      cursor = db.rawQuery("SELECT COUNT(*) FROM impressions", null);
      cursor.moveToFirst();
      return cursor.getInt(0);
    } catch (SQLiteException err) {
      AnalyticsUtil.logException(err);
      this.dbHelper.deleteDatabase();
      return -1;
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      this.dbHelper.close();
    }
  }

  public void readAll(List<ImpressionObject> impressionObjectList)
  {
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = this.dbHelper.getReadableDatabase();

      cursor = db.rawQuery("SELECT * FROM impressions", null);

      Logger.d(String.format("Found %d impressions", cursor.getCount()));

      // Rows are added after whatever the list already holds; on an SQLite error, rows read before
      // it stay in the list.
      if (cursor.moveToFirst())
        do
          impressionObjectList.add(ImpressionObject.fromCursor(cursor));
        while (cursor.moveToNext());
    }
    catch (SQLiteException err)
    {
      AnalyticsUtil.logException(err);
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public void clear()
  {
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    // A null where clause deletes every row, while the table itself remains.
    db.delete("impressions", null, null);
    db.close();
  }
}
