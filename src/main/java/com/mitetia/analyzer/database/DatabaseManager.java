/*
 * Empties every table listed in the SQLite schema but keeps the tables themselves. It uses the
 * writable database obtained from the given DatabaseHelper.
 */
package com.mitetia.analyzer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitetia.analyzer.db.DatabaseHelper;
import com.google.common.collect.Lists;

import java.util.List;

public class DatabaseManager {

    public static void clearData(DatabaseHelper dbHelper){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select name from sqlite_master where type = 'table'";
		Cursor cursor = db.rawQuery(sql,new String[]{});

		if (null == cursor || cursor.getCount() <= 0) return;

		List<String> tableNames = Lists.newArrayList();
		while (cursor.moveToNext()) {
			tableNames.add(cursor.getString(0));
		}

		// Table names are copied into a list and the cursor is closed before any delete runs. A
		// delete with a null where-clause removes all rows of that table.
		cursor.close();
		for(String table : tableNames) {
			db.delete(table, null, null);
		}
	}
}
