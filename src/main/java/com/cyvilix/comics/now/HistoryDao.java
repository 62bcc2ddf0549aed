/*
 * Maps History objects to the nine-column "history" table, with text, a blob and two integer
 * counts. AbstractDao uses bindValues for inserts and updates, readEntity to rebuild objects from
 * a cursor, and updateKeyAfterInsert to record the new id. Each Property ordinal equals its cursor
 * offset and its bind index minus one. For example, CHAPTER_COUNT has ordinal 6, is read at offset
 * + 6 and is bound at index 7. Any null field is stored as NULL by leaving its parameter unbound.
 */
package com.cyvilix.comics.now;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "history".
*/
public class HistoryDao extends AbstractDao<History, Long> {

    /**
     * Must match the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "history";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag; all other columns are nullable.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property data = new Property(3, byte[].class, "data", false, "DATA");
        public final static Property url = new Property(4, String.class, "url", false, "URL");
        public final static Property chapterName = new Property(5, String.class, "chapterName", false, "CHAPTER_NAME");
        /**
         * The Integer properties are stored in INTEGER columns and may be null, so the Java type
         * stays boxed.
         */
        public final static Property chapterCount = new Property(6, Integer.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property lastChapterCount = new Property(7, Integer.class, "lastChapterCount", false, "LAST_CHAPTER_COUNT");
        public final static Property token = new Property(8, String.class, "token", false, "TOKEN");
    }


    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order sets every offset used below; inserting a column in the middle shifts
        // all later bind indices and cursor offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"COVER\" TEXT," + // 2: cover
                "\"DATA\" BLOB," + // 3: data
                "\"URL\" TEXT," + // 4: url
                "\"CHAPTER_NAME\" TEXT," + // 5: chapterName
                "\"CHAPTER_COUNT\" INTEGER," + // 6: chapterCount
                "\"LAST_CHAPTER_COUNT\" INTEGER," + // 7: lastChapterCount
                "\"TOKEN\" TEXT);"); // 8: token
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Removes values bound for an earlier entity, since null fields below skip binding and
        // would otherwise keep the old values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id lets SQLite assign the AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            // The byte array is stored as is in the DATA BLOB column.
            stmt.bindBlob(4, data);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(6, chapterName);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            // The Integer is widened to long for bindLong; SQLite INTEGER holds it unchanged.
            stmt.bindLong(7, chapterCount);
        }
 
        Integer lastChapterCount = entity.getLastChapterCount();
        if (lastChapterCount != null) {
            // A null lastChapterCount stays NULL in the column rather than becoming 0.
            stmt.bindLong(8, lastChapterCount);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(9, token);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        // Must match the DatabaseStatement overload above field for field.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(6, chapterName);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(7, chapterCount);
        }
 
        Integer lastChapterCount = entity.getLastChapterCount();
        if (lastChapterCount != null) {
            stmt.bindLong(8, lastChapterCount);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(9, token);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; plain queries pass 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, and each isNull check keeps NULL as null.
        // Without it, getInt would give 0 for a missing count.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // data
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chapterName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // chapterCount
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // lastChapterCount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // token
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Fills an existing History in place; every column has a setter, so all nine are copied.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChapterName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Reads with getInt, matching the Integer field; values stored through this DAO came from
        // an Integer.
        entity.setChapterCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastChapterCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // Stores the row id from the insert on the object and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(History entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        // Needs a non-null entity; it is true once an id has been set or assigned by insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing History rows.
        return true;
    }

}
