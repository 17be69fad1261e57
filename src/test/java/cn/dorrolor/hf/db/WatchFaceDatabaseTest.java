package cn.dorrolor.hf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.Watchface;
import cn.dorrolor.hf.net.helper.ImageShape;

import com.foxchan.foxdb.core.FoxDB;
import com.foxchan.foxdb.core.Session;
import com.foxchan.foxdb.engine.Pager;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The downloaded-face records and the watch's face list, kept in db_watch_face.db as the screens do it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchFaceDatabaseTest {

    private static WatchFaceDownloadRecord record(String id, int ownership, long downloadTime) {
        WatchFaceDownloadRecord record = new WatchFaceDownloadRecord(id);
        record.name = "face " + id;
        record.ownership = ownership;
        record.watchFaceFormat = WatchFaceFormat.FACER.name();
        record.downloadDate = new Date(downloadTime);
        return record;
    }

    /** Saves or updates by id, as WatchFaceDetailActivity and FragmentIndex do after a download. */
    private static void store(Session session, WatchFaceDownloadRecord entity) {
        if (session.findCount("id = ?", new Object[]{entity.id}, WatchFaceDownloadRecord.class) <= 0) {
            session.save(entity);
        } else {
            session.update(entity);
        }
    }

    @Test
    public void downloadRecordsAreStoredPagedAndDeleted() {
        Session session = FoxDB.create(RuntimeEnvironment.getApplication(), "db_watch_face.db", 3).getCurrentSession();
        store(session, record("a", WatchFaceDownloadRecord.OWNERSHIP_DESIGN, 1000));
        store(session, record("b", WatchFaceDownloadRecord.OWNERSHIP_DIY, 3000));
        store(session, record("c", WatchFaceDownloadRecord.OWNERSHIP_DESIGN, 2000));
        WatchFaceDownloadRecord again = record("a", WatchFaceDownloadRecord.OWNERSHIP_DESIGN, 4000);
        again.imageShape = ImageShape.RECT;
        again.versionCode = 2;
        store(session, again);

        // FragmentMyWatchFace: one ownership, newest download first
        LinkedHashMap<String, String> orderBy = new LinkedHashMap<>();
        orderBy.put("downloadDate", "desc");
        Pager<WatchFaceDownloadRecord> pager = new Pager<>(500, 1);
        session.query(pager, "ownership = ?", new Object[]{WatchFaceDownloadRecord.OWNERSHIP_DESIGN}, orderBy,
                WatchFaceDownloadRecord.class);
        assertEquals(2, pager.getContent().size());
        WatchFaceDownloadRecord first = pager.getContent().get(0);
        assertEquals("a", first.id);
        assertEquals(new Date(4000), first.downloadDate);
        assertEquals(ImageShape.RECT, first.imageShape);
        assertEquals(WatchFaceFormat.FACER, first.getFormat());
        // a shape never set is stored as the column's default
        assertEquals(ImageShape.FULL_CIRCLE, pager.getContent().get(1).imageShape);
        assertEquals(1, pager.getTotalPage());

        // load-more of the unfiltered list, two per page
        pager = new Pager<>(2, 2);
        session.query(pager, null, null, orderBy, WatchFaceDownloadRecord.class);
        assertEquals(2, pager.getTotalPage());
        assertEquals("c", pager.getContent().get(0).id);
        assertEquals(1, pager.getContent().size());

        // FragmentIndex: is there a newer version than the one downloaded?
        assertEquals(1, session.findCount("id = ? and versionCode < ?", new Object[]{"a", 3}, WatchFaceDownloadRecord.class));
        assertEquals(0, session.findCount("id = ? and versionCode < ?", new Object[]{"a", 2}, WatchFaceDownloadRecord.class));

        // deleting one face, then one ownership (FragmentMyWatchFace), then all (WatchfaceManager)
        session.delete(session.get("a", WatchFaceDownloadRecord.class));
        assertNull(session.findObject("id = ?", new Object[]{"a"}, WatchFaceDownloadRecord.class));
        session.deleteBy("ownership = ?", new Object[]{WatchFaceDownloadRecord.OWNERSHIP_DESIGN}, WatchFaceDownloadRecord.class);
        assertEquals(1, session.list(WatchFaceDownloadRecord.class).size());
        session.deleteAll(WatchFaceDownloadRecord.class);
        assertEquals(0, session.findCount(null, null, WatchFaceDownloadRecord.class));
    }

    @Test
    public void watchListsItsFacesNewestFirst() {
        Session session = FoxDB.create(RuntimeEnvironment.getApplication(), "db_watch_face.db", 3).getCurrentSession();
        for (int i = 1; i <= 2; i++) {
            Watchface face = new Watchface();
            face.id = "w" + i;
            face.name = "face " + i;
            face.createDate = new Date(i * 1000L);
            face.watchFaceFormat = WatchFaceFormat.FACER;
            session.save(face);
        }
        // WatchfaceListActivity.refresh
        LinkedHashMap<String, String> orderBy = new LinkedHashMap<>();
        orderBy.put("createDate", "desc");
        Watchface newest = session.list(null, null, orderBy, Watchface.class).get(0);
        assertEquals("w2.facer", newest.pkgFileName());
        assertEquals(Watchface.OWNERSHIP_DESIGN, newest.ownership);
    }

    @Test
    public void levelUpsFromVersion1KeepRowsAndAddColumns() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("db_watch_face.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE core_watch_face_download_record (id TEXT PRIMARY KEY, name TEXT NOT NULL,"
                + " designerName TEXT, producerName TEXT, imageUrl TEXT, watchFaceFormat TEXT, useCount INTEGER,"
                + " statusName TEXT, pkgLength INTEGER, price REAL, downloadDate INTEGER, downloadCount INTEGER)");
        old.execSQL("INSERT INTO core_watch_face_download_record (id, name, watchFaceFormat, downloadDate)"
                + " VALUES (?, ?, ?, ?)", new Object[]{"old", "old face", "FACER", 5000L});
        old.setVersion(1);
        old.close();

        // as WearApplication.onCreate registers them
        FoxDB.addLevelUp(new LevelUpWatchface1To2());
        FoxDB.addLevelUp(new LevelUpWatchface2To3());
        Session session = FoxDB.create(context, "db_watch_face.db", 3).getCurrentSession();

        WatchFaceDownloadRecord kept = session.get("old", WatchFaceDownloadRecord.class);
        assertEquals("old face", kept.name);
        assertEquals(new Date(5000), kept.downloadDate);
        assertEquals(WatchFaceDownloadRecord.OWNERSHIP_DESIGN, kept.ownership);
        assertEquals(ImageShape.FULL_CIRCLE, kept.imageShape);
        kept.features = "WEATHER";
        kept.versionCode = 4;
        session.update(kept);
        WatchFaceDownloadRecord updated = session.get("old", WatchFaceDownloadRecord.class);
        assertEquals("WEATHER", updated.features);
        assertEquals(4, updated.versionCode);
    }
}
