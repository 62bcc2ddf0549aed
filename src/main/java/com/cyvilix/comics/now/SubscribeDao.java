package com.cyvilix.comics.now;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps rows of the "subscribe" table to Subscribe objects, keyed by the Long in the _id column.
 * The column order in createTable, the bind positions in both bindValues methods and the
 * cursor offsets in readEntity must stay in step.
 */
public class SubscribeDao extends AbstractDao<Subscribe, Long> {

    public static final String TABLENAME = "subscribe";

    /**
     * Properties of entity Subscribe with their column names.
    */
    public static class Properties {
        /**
         * The leading numbers run from 0 to 12 in the same order as the columns in createTable and
         * the offsets read in readEntity. A new column needs the next number and matching entries in all
         * three places.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property mangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property pic = new Property(3, String.class, "pic", false, "PIC");
        public final static Property cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property lastChapterName = new Property(5, String.class, "lastChapterName", false, "LAST_CHAPTER_NAME");
        public final static Property chapterCount = new Property(6, Integer.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property lastChapterCount = new Property(7, Integer.class, "lastChapterCount", false, "LAST_CHAPTER_COUNT");
        public final static Property readSpeed = new Property(8, Integer.class, "readSpeed", false, "READ_SPEED");
        public final static Property timestamp = new Property(9, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property token = new Property(10, String.class, "token", false, "TOKEN");
        public final static Property isLocal = new Property(11, Boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property readTime = new Property(12, Long.class, "readTime", false, "READ_TIME");
    }


    public SubscribeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is left as it is instead of the CREATE failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"subscribe\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"NAME\" TEXT," + // 2: name
                "\"PIC\" TEXT," + // 3: pic
                "\"COVER\" TEXT," + // 4: cover
                "\"LAST_CHAPTER_NAME\" TEXT," + // 5: lastChapterName
                "\"CHAPTER_COUNT\" INTEGER," + // 6: chapterCount
                "\"LAST_CHAPTER_COUNT\" INTEGER," + // 7: lastChapterCount
                "\"READ_SPEED\" INTEGER," + // 8: readSpeed
                "\"TIMESTAMP\" INTEGER," + // 9: timestamp
                "\"TOKEN\" TEXT," + // 10: token
                "\"IS_LOCAL\" INTEGER," + // 11: isLocal
                "\"READ_TIME\" INTEGER);"); // 12: readTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"subscribe\"";
        db.execSQL(sql);
    }

    /** Binds the entity's non-null values to the statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Subscribe entity) {
        // Bind positions are 1-based, one above the column index: mangaId, column 1, goes to
        // position 2, and readTime, column 12, goes to position 13. A null field is not bound at
        // all.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(4, pic);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String lastChapterName = entity.getLastChapterName();
        if (lastChapterName != null) {
            stmt.bindString(6, lastChapterName);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(7, chapterCount);
        }
 
        Integer lastChapterCount = entity.getLastChapterCount();
        if (lastChapterCount != null) {
            stmt.bindLong(8, lastChapterCount);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(9, readSpeed);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(11, token);
        }
 
        Boolean isLocal = entity.getIsLocal();
        if (isLocal != null) {
            // isLocal is stored as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(12, isLocal ? 1L: 0L);
        }
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(13, readTime);
        }
    }

    /** Binds the entity's non-null values to the statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Subscribe entity) {
        // Null fields are skipped below, so clearing comes first. Without it, a parameter left
        // over from the previous entity would be written in place of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the INTEGER PRIMARY KEY AUTOINCREMENT column gets a new key
        // from SQLite on insert. updateKeyAfterInsert then stores that key on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(4, pic);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String lastChapterName = entity.getLastChapterName();
        if (lastChapterName != null) {
            stmt.bindString(6, lastChapterName);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(7, chapterCount);
        }
 
        Integer lastChapterCount = entity.getLastChapterCount();
        if (lastChapterCount != null) {
            stmt.bindLong(8, lastChapterCount);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(9, readSpeed);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(11, token);
        }
 
        Boolean isLocal = entity.getIsLocal();
        if (isLocal != null) {
            stmt.bindLong(12, isLocal ? 1L: 0L);
        }
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(13, readTime);
        }
    }

    /** Reads the primary key from the cursor. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a whole entity from the cursor. */
    @Override
    public Subscribe readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so absent values come back as null rather than 0
        // or false. With offset 3, id is read from column 3 and readTime from column 15.
        Subscribe entity = new Subscribe( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pic
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastChapterName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // chapterCount
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // lastChapterCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // readSpeed
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // timestamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // token
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isLocal
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // readTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Subscribe entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastChapterName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChapterCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastChapterCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setReadSpeed(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTimestamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsLocal(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setReadTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** Stores the row id of an inserted entity as its key. */
    @Override
    protected final Long updateKeyAfterInsert(Subscribe entity, long rowId) {
        // After insert, the object carries the same key as its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null when there is no entity. */
    @Override
    public Long getKey(Subscribe entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Subscribe entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

}
