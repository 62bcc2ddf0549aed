/*
 * Maps Issue objects to the three-column "issue" table: an id, an integer NUMBER and a text NAME.
 * AbstractDao calls bindValues to write fields, readEntity to build objects from cursor rows, and
 * updateKeyAfterInsert to attach the new row id. A Property ordinal equals the cursor offset, and
 * the bind index is one higher. Filling an existing object copies only the id, so number and name
 * are set only when readEntity builds a new Issue.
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
 * DAO for table "issue".
*/
public class IssueDao extends AbstractDao<Issue, Long> {

    /**
     * Must match the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "issue";

    /**
     * Properties of entity Issue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * An Integer property kept in an INTEGER column; it may be null.
         */
        public final static Property number = new Property(1, Integer.class, "number", false, "NUMBER");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
    }


    public IssueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NUMBER is at offset + 1 and bind index 2, and NAME is at offset + 2 and bind index 3;
        // reordering means changing both.
        db.execSQL("CREATE TABLE " + constraint + "\"issue\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUMBER\" INTEGER," + // 1: number
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"issue\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Issue entity) {
        // Clears bindings from a previous entity so that null fields are stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite generate the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer number = entity.getNumber();
        if (number != null) {
            // The Integer number is widened to long for bindLong.
            stmt.bindLong(2, number);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Issue entity) {
        // Must stay identical to the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer number = entity.getNumber();
        if (number != null) {
            stmt.bindLong(2, number);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Issue readEntity(Cursor cursor, int offset) {
        // getInt would return 0 for a NULL number, so the isNull check is what keeps a missing
        // number null.
        Issue entity = new Issue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // number
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Issue entity, int offset) {
        // Issue has no setter for number or name; only the constructor in readEntity(cursor, offset) fills them.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }

    @Override
    protected final Long updateKeyAfterInsert(Issue entity, long rowId) {
        // Stores the insert's row id on the object and returns it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Issue entity) {
        // A null entity gives a null key without throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Issue entity) {
        // Throws for a null entity; true once an id has been set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update Issue rows.
        return true;
    }

}
