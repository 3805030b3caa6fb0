package com.norroza.online.edu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEACHER_SIGN" (TeacherSign), written by hand in greenDAO's generated form.
 */
public class TeacherSignDao extends AbstractDao<TeacherSign, Long> {

    public static final String TABLENAME = "TEACHER_SIGN";

    /**
     * Properties of entity TeacherSign.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SignTeacherId = new Property(1, long.class, "signTeacherId", false, "SIGN_TEACHER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property PhotoUrl = new Property(6, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property Dir = new Property(7, String.class, "dir", false, "DIR");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public TeacherSignDao(DaoConfig config) {
        super(config);
    }

    public TeacherSignDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEACHER_SIGN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"SIGN_TEACHER_ID\" INTEGER NOT NULL," + //
                "\"TYPE\" INTEGER NOT NULL," + //
                "\"LATITUDE\" REAL NOT NULL," + //
                "\"LONGITUDE\" REAL NOT NULL," + //
                "\"LOCATION\" TEXT," + //
                "\"PHOTO_URL\" TEXT," + //
                "\"DIR\" TEXT," + //
                "\"UPDATE_TIME\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEACHER_SIGN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeacherSign entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSignTeacherId());
        stmt.bindLong(3, entity.getType());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(7, photoUrl);
        }
        String dir = entity.getDir();
        if (dir != null) {
            stmt.bindString(8, dir);
        }
        stmt.bindLong(9, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeacherSign entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeacherSign readEntity(Cursor cursor, int offset) {
        TeacherSign entity = new TeacherSign();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeacherSign entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSignTeacherId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhotoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDir(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdateTime(cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeacherSign entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeacherSign entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeacherSign entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
