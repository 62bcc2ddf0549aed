/*
 * Maps HotSearch objects to the three-column "hot_search" table. AbstractDao fills insert and
 * update statements through bindValues, builds objects from cursor rows with readEntity, and
 * records new keys with updateKeyAfterInsert. A Property ordinal is also the cursor offset, and
 * ordinal plus one is the bind index, so LINK_CONTENT is ordinal 2, offset + 2 and index 3.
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
 * DAO for table "hot_search".
*/
public class HotSearchDao extends AbstractDao<HotSearch, Long> {

    /**
     * Must equal the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "hot_search";

    /**
     * Properties of entity HotSearch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The Java field name is linkContent, while the column is LINK_CONTENT.
         */
        public final static Property linkContent = new Property(2, String.class, "linkContent", false, "LINK_CONTENT");
    }


    public HotSearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Reordering these columns means changing the bindValues indices and readEntity offsets
        // together.
        db.execSQL("CREATE TABLE " + constraint + "\"hot_search\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LINK_CONTENT\" TEXT);"); // 2: linkContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"hot_search\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HotSearch entity) {
        // Stops a reused statement from keeping an earlier entity's value for a field that is null
        // now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so that an insert gets a fresh AUTOINCREMENT id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String linkContent = entity.getLinkContent();
        if (linkContent != null) {
            stmt.bindString(3, linkContent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HotSearch entity) {
        // Must bind the same way as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String linkContent = entity.getLinkContent();
        if (linkContent != null) {
            stmt.bindString(3, linkContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HotSearch readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null instead of the cursor's default values.
        HotSearch entity = new HotSearch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // linkContent
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HotSearch entity, int offset) {
        // Fills an existing object; all three columns have setters and are copied.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLinkContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(HotSearch entity, long rowId) {
        // Copies the inserted row id onto the object so that later key-based calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HotSearch entity) {
        // Gives null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HotSearch entity) {
        // Throws for a null entity; false until an id is set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao's update methods work on HotSearch rows.
        return true;
    }

}
