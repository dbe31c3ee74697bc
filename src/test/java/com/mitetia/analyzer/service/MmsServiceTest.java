/*
 * Tests MmsService.getRbbmisSms against TelephonyProviderStub, which Robolectric registers afresh
 * before each test as separate providers for the sms and mms authorities. The helpers insert inbox
 * rows, and read flattens the results into "state:content;" so that one assertion checks order,
 * state and text together. As the assertions show, the second argument 1 reads SMS and 2 reads
 * MMS, and only messages tagged "[tj]" come back, newest date first. A call marks what it returns,
 * so the same call returns state 1 the next time. A service_center of "foresee" counts as already
 * read, while null or "center" counts as unread.
 */
package com.mitetia.analyzer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mitetia.analyzer.entity.RbbmisSms;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import providers.TelephonyProviderStub;

@RunWith(RobolectricTestRunner.class)
public class MmsServiceTest {

    private static final Uri SMS = Uri.parse("content://sms/inbox");
    private static final Uri MMS = Uri.parse("content://mms/inbox");
    private static final Uri PART = Uri.parse("content://mms/part");

    /** The phone's providers when the app may not read messages. */
    public static class DeniedProvider extends TelephonyProviderStub {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("Permission Denial: reading " + uri);
        }
    }

    /** The phone's providers, keeping the part cursors that they hand out. */
    public static class PartsProvider extends TelephonyProviderStub {
        /**
         * Static, because Robolectric creates the provider itself and the test can only reach its
         * cursors this way. mmsPartsAreClosed clears it before use.
         */
        static final List<Cursor> parts = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            if ("part".equals(uri.getPathSegments().get(0))) {
                parts.add(cursor);
            }
            return cursor;
        }
    }

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUpProviders() {
        Robolectric.setupContentProvider(TelephonyProviderStub.class, "sms");
        Robolectric.setupContentProvider(TelephonyProviderStub.class, "mms");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private void sms(long date, String body, String serviceCenter) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("body", body);
        values.put("service_center", serviceCenter);
        resolver.insert(SMS, values);
    }

    /**
     * Adds an mms row, then a part row that points back to it through mid, which is the id at the
     * end of the returned URI. The text goes in the part's text column. When text is null, the
     * data path in _data lets the stub's openFile serve the content from that file instead.
     */
    private void mms(long date, String subject, String text, String data) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("sub", subject);
        values.put("m_cls", "personal");
        values.put("exp", 1);
        Uri mms = resolver.insert(MMS, values);
        values = new ContentValues();
        values.put("mid", mms.getLastPathSegment());
        values.put("ct", "text/plain");
        values.put("name", "content.sms");
        values.put("text", text);
        values.put("_data", data);
        resolver.insert(PART, values);
    }

    private static String read(List<RbbmisSms> list) {
        StringBuilder text = new StringBuilder();
        for (RbbmisSms sms : list) {
            text.append(sms.getState()).append(':').append(sms.getContent()).append(';');
        }
        return text.toString();
    }

    @Test
    public void smsWithTheTagAreReadAndMarked() {
        sms(3, "[tj]本月工业增长5%", null);
        sms(2, "[xx]其他消息", null);
        // The dates 3, 2, 1 fix the newest-first order. The "[xx]" message is left out, and a
        // service_center of "center" still counts as unread.
        sms(1, "[tj]上月工业增长4%", "center");
        MmsService service = new MmsService();
        assertEquals("0:[tj]本月工业增长5%;0:[tj]上月工业增长4%;", read(service.getRbbmisSms(context, 1, "tj", 0)));
        // The same call again now gives state 1, because the first call marked both messages.
        assertEquals("1:[tj]本月工业增长5%;1:[tj]上月工业增长4%;", read(service.getRbbmisSms(context, 1, "tj", 0)));
    }

    @Test
    public void unreadSmsStopAtTheFirstReadOne() {
        sms(3, "[tj]新消息", null);
        sms(2, "[tj]已读消息", "foresee");
        sms(1, "[tj]更早的未读消息", null);
        // With the fourth argument 2, only unread messages newer than the first read one come
        // back. The unread message dated 1 lies behind the read one and is not returned.
        assertEquals("0:[tj]新消息;", read(new MmsService().getRbbmisSms(context, 1, "tj", 2)));
    }

    @Test
    public void mmsWithTheTagGiveTheirTextPart() throws Exception {
        File file = File.createTempFile("part", ".txt");
        Files.write(file.toPath(), "季度报告全文".getBytes(StandardCharsets.UTF_8));
        mms(3, "[tj]月报", "本月工业增长5%", null);
        mms(2, "[xx]其他", "其他内容", null);
        // This MMS has no part text, so its content is read from the temporary file, while its
        // subject stays in getSubject.
        mms(1, "[tj]季报", null, file.getPath());

        List<RbbmisSms> list = new MmsService().getRbbmisSms(context, 2, "tj", 0);
        assertEquals("0:本月工业增长5%;0:季度报告全文;", read(list));
        assertEquals("[tj]季报", list.get(1).getSubject());
        assertEquals("1:本月工业增长5%;1:季度报告全文;", read(new MmsService().getRbbmisSms(context, 2, "tj", 0)));
    }

    @Test
    public void readSmsLeaveUnreadOnesWithNoServiceCenter() {
        sms(2, "[tj]新消息", null);
        sms(1, "[tj]已读消息", "foresee");
        MmsService service = new MmsService();
        // With 1 only the read message is returned, and the unread one, which has no
        // service_center, stays unread for the call with 2.
        assertEquals("1:[tj]已读消息;", read(service.getRbbmisSms(context, 1, "tj", 1)));
        assertEquals("0:[tj]新消息;", read(service.getRbbmisSms(context, 1, "tj", 2)));
    }

    @Test
    public void mmsWithNoClassAreReadAndMarked() {
        mms(1, "[tj]月报", "本月工业增长5%", null);
        ContentValues values = new ContentValues();
        values.putNull("m_cls");
        // An update without a selection sets m_cls to null on every mms row, and the message must
        // still be returned and marked.
        resolver.update(MMS, values, null, null);
        MmsService service = new MmsService();
        assertEquals("0:本月工业增长5%;", read(service.getRbbmisSms(context, 2, "tj", 0)));
        assertEquals("1:本月工业增长5%;", read(service.getRbbmisSms(context, 2, "tj", 0)));
    }

    @Test
    public void mmsPartsAreClosed() {
        // Replaces the mms provider that setUpProviders registered, so the inserts below land in
        // PartsProvider's own database.
        Robolectric.setupContentProvider(PartsProvider.class, "mms");
        PartsProvider.parts.clear();
        mms(2, "[tj]月报", "本月工业增长5%", null);
        mms(1, "[tj]季报", "季度增长4%", null);
        assertEquals(2, new MmsService().getRbbmisSms(context, 2, "tj", 0).size());
        // There is one part cursor per MMS, and each must be closed once getRbbmisSms returns.
        assertEquals(2, PartsProvider.parts.size());
        for (Cursor part : PartsProvider.parts) {
            assertTrue(part.isClosed());
        }
    }

    @Test
    public void deniedInboxesGiveNoMessages() {
        Robolectric.setupContentProvider(DeniedProvider.class, "sms");
        Robolectric.setupContentProvider(DeniedProvider.class, "mms");
        MmsService service = new MmsService();
        assertEquals(0, service.getRbbmisSms(context, 1, "tj", 0).size());
        assertEquals(0, service.getRbbmisSms(context, 2, "tj", 0).size());
    }
}
