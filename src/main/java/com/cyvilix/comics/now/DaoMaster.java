/*
 * Sets up the greenDAO schema at version 1 for nine entity tables and hands out sessions over one
 * database. The constructor registers each DAO class so that its config lands in daoConfigMap,
 * which newSession then passes to DaoSession. The static create and drop methods run each DAO's
 * table SQL in the same fixed order. OpenHelper creates every table when a new database file is
 * made, and DevOpenHelper answers any version change by wiping the tables and creating them again.
 */
package com.cyvilix.comics.now;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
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
    public static void dropAllTables(Database db, boolean ifExists) {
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
    
    /**
     * Wraps the raw Android database in greenDAO's Database interface, so both constructors share
     * one setup path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // The 1 passed here is the schema version, and OpenHelper passes 1 as well; the two values
        // need to change together when the schema changes.
        super(db, 1);
        registerDaoClass(CacheDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(HotSearchDao.class);
        registerDaoClass(IssueDao.class);
        registerDaoClass(RankTypeDao.class);
        registerDaoClass(ReadChapterDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(SubscribeDao.class);
    }
    
    /**
     * With the Session identity scope, each session keeps its own cache of loaded entities, so
     * loading the same key twice in one session returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        /** Creates all tables for a new database. */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Passing false leaves out IF NOT EXISTS, so a table that is already present makes the
            // CREATE TABLE statement fail instead of being skipped.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row is lost here. The tables are dropped with IF EXISTS, so a missing
            // table is not an error, and onCreate then builds empty ones.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
