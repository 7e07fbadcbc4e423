// Stand-in for the xtreme REST provider library, which no registry serves: a content provider over
// one SQLite database (named after the provider class). A URI's first path segment names the
// table; the segments after it are column/value pairs, and a last lone segment names a column that
// must be set (1). Inserts create the table with the inserted columns when it is missing.
package com.xtreme.rest.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves each call from one lazily opened SQLite database named after the concrete subclass,
 * turning the URI into a Where: for example, /items/color/red/sold becomes table items with
 * "color" = ? AND "sold" = 1 and args [red]. A missing table gives an empty cursor or a count of
 * 0. An insert creates a missing table with untyped columns named after the inserted keys. Every
 * write notifies the URI's observers, even when no row changed.
 */
public abstract class RestContentProvider extends ContentProvider {

  private SQLiteDatabase database;

  protected SQLiteDatabase getDatabase() {
    if (database == null) {
      database = getContext().openOrCreateDatabase(getClass().getName() + ".db", 0, null);
    }
    return database;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Where where = new Where(uri, selection, selectionArgs);
    if (!hasTable(where.table)) {
      return new MatrixCursor(projection != null ? projection : new String[0]);
    }
    Cursor cursor = getDatabase().query(where.table, projection, where.clause, where.args, null, null, sortOrder);
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return "vnd.android.cursor.dir/" + uri.getAuthority() + "." + uri.getPathSegments().get(0);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    String table = uri.getPathSegments().get(0);
    if (!hasTable(table)) {
      List<String> columns = new ArrayList<>();
      for (String key : values.keySet()) {
        columns.add("\"" + key.replace("\"", "\"\"") + "\"");
      }
      getDatabase().execSQL("CREATE TABLE \"" + table.replace("\"", "\"\"") + "\" (" + TextUtils.join(", ", columns) + ")");
    }
    long row = getDatabase().insertOrThrow(table, null, values);
    getContext().getContentResolver().notifyChange(uri, null);
    return ContentUris.withAppendedId(uri, row);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Where where = new Where(uri, selection, selectionArgs);
    int count = hasTable(where.table) ? getDatabase().delete(where.table, where.clause, where.args) : 0;
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    Where where = new Where(uri, selection, selectionArgs);
    int count = hasTable(where.table) ? getDatabase().update(where.table, values, where.clause, where.args) : 0;
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  private boolean hasTable(String table) {
    try (Cursor c = getDatabase().rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table})) {
      return c.moveToFirst();
    }
  }

  /** The table and the WHERE clause a URI (and the caller's selection) stand for. */
  private static final class Where {
    final String table;
    final String clause;
    final String[] args;

    Where(Uri uri, String selection, String[] selectionArgs) {
      List<String> segments = uri.getPathSegments();
      table = segments.get(0);
      List<String> terms = new ArrayList<>();
      List<String> values = new ArrayList<>();
      for (int i = 1; i < segments.size(); i += 2) {
        String column = "\"" + segments.get(i).replace("\"", "\"\"") + "\"";
        if (i + 1 < segments.size()) {
          terms.add(column + " = ?");
          values.add(segments.get(i + 1));
        } else {
          terms.add(column + " = 1");
        }
      }
      if (!TextUtils.isEmpty(selection)) {
        terms.add("(" + selection + ")");
        if (selectionArgs != null) {
          java.util.Collections.addAll(values, selectionArgs);
        }
      }
      clause = terms.isEmpty() ? null : TextUtils.join(" AND ", terms);
      args = values.toArray(new String[0]);
    }
  }
}
