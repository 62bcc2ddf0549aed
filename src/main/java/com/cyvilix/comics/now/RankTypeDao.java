/*
 * Maps RankType objects to the three-column "rank_type" table. AbstractDao writes fields through
 * bindValues, builds objects from cursor rows with readEntity, and attaches new keys with
 * updateKeyAfterInsert. A Property ordinal is its cursor offset, and the bind index is one more;
 * for example, TYPE_ID is ordinal 1, offset + 1 and index 2. The local _id key and the typeId text
 * column are different values.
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
 * DAO for table "rank_type".
*/
public class RankTypeDao extends AbstractDao<RankType, Long> {

    /**
     * Must equal the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "rank_type";

    /**
     * Properties of entity RankType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as TEXT, so a numeric-looking typeId comes back as a String.
         */
        public final static Property typeId = new Property(1, String.class, "typeId", false, "TYPE_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
    }


    public RankTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Reordering these columns means updating the bindValues indices and readEntity offsets
        // together.
        db.execSQL("CREATE TABLE " + constraint + "\"rank_type\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE_ID\" TEXT," + // 1: typeId
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"rank_type\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RankType entity) {
        // Clears values left by a previous entity so that null fields become NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so an insert gets a new AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindString(2, typeId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RankType entity) {
        // Must bind exactly as the DatabaseStatement overload above does.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindString(2, typeId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity starts.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RankType readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null rather than the cursor's default values.
        RankType entity = new RankType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // typeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RankType entity, int offset) {
        // Fills an existing object; all three fields have setters and are copied.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(RankType entity, long rowId) {
        // Records the inserted row id on the object so that later updates find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RankType entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RankType entity) {
        // Throws for a null entity; false until an id is set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update RankType rows.
        return true;
    }

}
