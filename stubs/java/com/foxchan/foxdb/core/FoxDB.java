// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.foxchan.foxdb.engine.BaseLevelUp;
import com.foxchan.foxdb.engine.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLite database file of the app. Tables are created from the entity classes when first
 * used; opening a file of an older version runs the registered level-ups.
 */
public class FoxDB {
    private static final List<BaseLevelUp> LEVEL_UPS = new ArrayList<>();
    private static final Map<String, FoxDB> INSTANCES = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> tables = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
    private final Session session = new Session(this);

    /** The same FoxDB for the same database file. */
    public static synchronized FoxDB create(Context context, String dbName, int version) {
        String path = context.getDatabasePath(dbName).getPath();
        FoxDB db = INSTANCES.get(path);
        if (db == null) {
            db = new FoxDB(context.getApplicationContext(), dbName, version);
            INSTANCES.put(path, db);
        }
        return db;
    }

    public static synchronized void addLevelUp(BaseLevelUp levelUp) {
        LEVEL_UPS.add(levelUp);
    }

    private FoxDB(Context context, String dbName, int version) {
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                List<BaseLevelUp> levelUps;
                synchronized (FoxDB.class) {
                    levelUps = new ArrayList<>(LEVEL_UPS);
                }
                Collections.sort(levelUps, new Comparator<BaseLevelUp>() {
                    @Override
                    public int compare(BaseLevelUp a, BaseLevelUp b) {
                        return a.version() - b.version();
                    }
                });
                for (BaseLevelUp levelUp : levelUps) {
                    if (levelUp.version() >= oldVersion && levelUp.version() < newVersion) {
                        levelUp.upgrade(db);
                    }
                }
            }
        };
    }

    public Session getCurrentSession() {
        return session;
    }

    /** The open database, with the table of {@code clazz} created if it is not there yet. */
    SQLiteDatabase open(Class<?> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(clazz)) {
            db.execSQL(TableInfo.getInstance(clazz).createSql());
        }
        return db;
    }
}
