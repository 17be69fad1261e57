/*
 * Writes a database file by hand in its version-1 shape with one row. It then opens the file
 * through FoxDB at version 3, so the registered level-ups run. The test checks that the row
 * survives with values in the new columns, and that those columns can be written and read back.
 */
package cn.dorrolor.hf.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.helper.ImageShape;

import com.foxchan.foxdb.core.FoxDB;
import com.foxchan.foxdb.core.Session;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** db_watch_face.db of an older version, opened by this one with the level-ups the application registers. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceDatabaseTest {

    @Test
    public void levelUpsFromVersion1KeepRowsAndAddColumns() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("db_watch_face.db");
        // A fresh test environment may lack the databases directory, and openOrCreateDatabase
        // needs it to exist.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE core_watch_face_download_record (id TEXT PRIMARY KEY, name TEXT NOT NULL,"
                + " designerName TEXT, producerName TEXT, imageUrl TEXT, watchFaceFormat TEXT, useCount INTEGER,"
                + " statusName TEXT, pkgLength INTEGER, price REAL, downloadDate INTEGER, downloadCount INTEGER)");
        old.execSQL("INSERT INTO core_watch_face_download_record (id, name, watchFaceFormat, downloadDate)"
                + " VALUES (?, ?, ?, ?)", new Object[]{"old", "old face", "FACER", 5000L});
        // A user version of 1 is what makes the later open at version 3 run the upgrade steps.
        old.setVersion(1);
        old.close();

        Session session = FoxDB.create(context, "db_watch_face.db", 3).getCurrentSession();
        WatchFaceDownloadRecord kept = session.get("old", WatchFaceDownloadRecord.class);
        assertEquals("old face", kept.name);
        // downloadDate is stored in milliseconds, so the stored 5000 reads back as new Date(5000).
        assertEquals(new Date(5000), kept.downloadDate);
        // The version-1 row had no ownership or image shape; after the level-ups it reads with
        // these values.
        assertEquals(WatchFaceDownloadRecord.OWNERSHIP_DESIGN, kept.ownership);
        assertEquals(ImageShape.FULL_CIRCLE, kept.imageShape);
        kept.features = "WEATHER";
        kept.versionCode = 4;
        // Writing and rereading features and versionCode shows that the upgraded table has those
        // columns.
        session.update(kept);
        WatchFaceDownloadRecord updated = session.get("old", WatchFaceDownloadRecord.class);
        assertEquals("WEATHER", updated.features);
        assertEquals(4, updated.versionCode);
    }
}
