package com.cyvilix.comics.now;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Works with schema version 1 and nine DAO classes. The same nine appear in createAllTables,
 * dropAllTables and DaoSession, so a new entity belongs in all four lists.
 */
public class DaoMaster extends org.greenrobot.greendao.b_2 {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.a.a db, boolean ifNotExists) {
        CacheDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        HotSearchDao.createTable(db, ifNotExists);
        IssueDao.createTable(db, ifNotExists);
        RankTypeDao.createTable(db, ifNotExists);
        ReadChapterDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        SubscribeDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.a.a db, boolean ifExists) {
        CacheDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        HotSearchDao.dropTable(db, ifExists);
        IssueDao.dropTable(db, ifExists);
        RankTypeDao.dropTable(db, ifExists);
        ReadChapterDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        SubscribeDao.dropTable(db, ifExists);
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new org.greenrobot.greendao.a.d(db));
    }
    
    public DaoMaster(org.greenrobot.greendao.a.a db) {
        // This version number must match the one OpenHelper passes and the one it logs on
        // creation.
        super(db, 1);
        a(CacheDao.class);
        a(CategoryDao.class);
        a(HistoryDao.class);
        a(HotSearchDao.class);
        a(IssueDao.class);
        a(RankTypeDao.class);
        a(ReadChapterDao.class);
        a(SearchHistoryDao.class);
        a(SubscribeDao.class);
    }
    
    public DaoSession newSession() {
        // Every session made here uses the Session identity scope type for all its DAOs.
        return new DaoSession(a, IdentityScopeType.Session, c);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.a.b {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        /** Creates all tables for a new database. */
        @Override
        public void a(org.greenrobot.greendao.a.a db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Tables are created without IF NOT EXISTS, so an existing table makes this fail.
            // DevOpenHelper drops every table before calling it.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any version change loses every stored row in all nine tables. ifExists true lets the
            // drop go through when some tables were never created.
            dropAllTables(db, true);
            a(db);
        }
    }

}
