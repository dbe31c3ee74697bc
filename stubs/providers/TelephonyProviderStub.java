/*
 * Stand-in for the phone's message providers, content://sms and content://mms, which belong to the
 * phone and which Robolectric lacks. The tests register it for both authorities with
 * Robolectric.setupContentProvider. It keeps the inbox in an in-memory SQLite database with the
 * columns MmsService reads: sms (_id, body, service_center, date), mms (_id, m_cls, exp, sub, date)
 * and mms/part in the platform's column order (index 3 is ct, 12 is _data, 13 is text).
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class TelephonyProviderStub extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table sms (_id integer primary key, body text, service_center text, date integer)");
        db.execSQL("create table mms (_id integer primary key, m_cls text, exp integer, sub text, date integer)");
        db.execSQL("create table part (_id integer primary key, mid integer, seq integer, ct text, name text, chset integer,"
                + " cd text, fn text, cid text, cl text, ctt_s integer, ctt_t text, _data text, text text)");
        return true;
    }

    /** content://sms/inbox is the sms table, content://mms/part the part table, content://mms/inbox mms. */
    private static String table(Uri uri) {
        if ("sms".equals(uri.getAuthority())) {
            return "sms";
        }
        return "part".equals(uri.getPathSegments().get(0)) ? "part" : "mms";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** content://mms/part/ID opens the file that the part's _data names. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = DatabaseUtils.stringForQuery(db, "select _data from part where _id = ?",
                new String[] {uri.getLastPathSegment()});
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
