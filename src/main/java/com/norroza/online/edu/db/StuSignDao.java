package com.norroza.online.edu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norroza.online.edu.api.bean.request.sign.StuSign;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STU_SIGN" (StuSign), written by hand in greenDAO's generated form.
 */
public class StuSignDao extends AbstractDao<StuSign, Long> {

    public static final String TABLENAME = "STU_SIGN";

    /**
     * Properties of entity StuSign.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SignBatchId = new Property(1, int.class, "signBatchId", false, "SIGN_BATCH_ID");
        public final static Property SignMode = new Property(2, int.class, "signMode", false, "SIGN_MODE");
        public final static Property SignOfflineDate = new Property(3, long.class, "signOfflineDate", false, "SIGN_OFFLINE_DATE");
        public final static Property PhoneMark = new Property(4, String.class, "phoneMark", false, "PHONE_MARK");
        public final static Property SignCode = new Property(5, String.class, "signCode", false, "SIGN_CODE");
        public final static Property Latitude = new Property(6, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(7, double.class, "longitude", false, "LONGITUDE");
        public final static Property Position = new Property(8, String.class, "position", false, "POSITION");
        public final static Property PhotoUrl = new Property(9, String.class, "photoUrl", false, "PHOTO_URL");
    }

    public StuSignDao(DaoConfig config) {
        super(config);
    }

    public StuSignDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"STU_SIGN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"SIGN_BATCH_ID\" INTEGER NOT NULL," + //
                "\"SIGN_MODE\" INTEGER NOT NULL," + //
                "\"SIGN_OFFLINE_DATE\" INTEGER NOT NULL," + //
                "\"PHONE_MARK\" TEXT," + //
                "\"SIGN_CODE\" TEXT," + //
                "\"LATITUDE\" REAL NOT NULL," + //
                "\"LONGITUDE\" REAL NOT NULL," + //
                "\"POSITION\" TEXT," + //
                "\"PHOTO_URL\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STU_SIGN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StuSign entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSignBatchId());
        stmt.bindLong(3, entity.getSignMode());
        stmt.bindLong(4, entity.getSignOfflineDate());
        String phoneMark = entity.getPhoneMark();
        if (phoneMark != null) {
            stmt.bindString(5, phoneMark);
        }
        String signCode = entity.getSignCode();
        if (signCode != null) {
            stmt.bindString(6, signCode);
        }
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindDouble(8, entity.getLongitude());
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(9, position);
        }
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(10, photoUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StuSign entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StuSign readEntity(Cursor cursor, int offset) {
        StuSign entity = new StuSign();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StuSign entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSignBatchId(cursor.getInt(offset + 1));
        entity.setSignMode(cursor.getInt(offset + 2));
        entity.setSignOfflineDate(cursor.getLong(offset + 3));
        entity.setPhoneMark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSignCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLatitude(cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.getDouble(offset + 7));
        entity.setPosition(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhotoUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(StuSign entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StuSign entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StuSign entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
