/*
 * Maps ReadChapter objects to rows of the read_chapter SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The bindValues overloads copy an
 * entity's four fields into statement slots 1 to 4. readEntity copies cursor columns, counted from
 * an offset, back into a new or existing entity. After an insert, updateKeyAfterInsert writes the
 * generated row id back so the object can be found again. The column order in Properties,
 * createTable, bindValues and readEntity is one contract, and all four must change together.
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
 * DAO for table "read_chapter".
*/
public class ReadChapterDao extends AbstractDao<ReadChapter, Long> {

    public static final String TABLENAME = "read_chapter";

    /**
     * Properties of entity ReadChapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 3 match the CREATE TABLE column order and the offsets readEntity adds,
         * so a new or moved column has to be changed in all three places.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property mangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property chapterIndex = new Property(2, Integer.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property isRead = new Property(3, Boolean.class, "isRead", false, "IS_READ");
    }


    public ReadChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so it does
        // not fail when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"read_chapter\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"CHAPTER_INDEX\" INTEGER," + // 2: chapterIndex
                "\"IS_READ\" INTEGER);"); // 3: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"read_chapter\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadChapter entity) {
        // Clearing first matters when a statement is reused: a null field leaves its slot as SQL
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so the AUTOINCREMENT column supplies the key on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Integer chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindLong(3, chapterIndex);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // The Boolean is stored as 1 or 0 in an INTEGER column, and null stays NULL.
            stmt.bindLong(4, isRead ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement, so the
     * two bodies must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadChapter entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Integer chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindLong(3, chapterIndex);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(4, isRead ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check turns a NULL key into null rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReadChapter readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+3. For isRead any nonzero value becomes true: 1 gives
        // true, 0 gives false, and NULL gives null.
        ReadChapter entity = new ReadChapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // chapterIndex
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isRead
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReadChapter entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsRead(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(ReadChapter entity, long rowId) {
        // Copies the generated rowid into the entity, so later updates and deletes by key reach
        // the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReadChapter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReadChapter entity) {
        // Unlike getKey, there is no null check here, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
