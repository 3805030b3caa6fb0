package com.norroza.online.edu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norroza.online.edu.api.bean.request.check_work_attendance.TSignImg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TSIGN_IMG" (TSignImg), written by hand in greenDAO's generated form.
 */
public class TSignImgDao extends AbstractDao<TSignImg, Long> {

    public static final String TABLENAME = "TSIGN_IMG";

    /**
     * Properties of entity TSignImg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SignTeacherDetailId = new Property(1, long.class, "signTeacherDetailId", false, "SIGN_TEACHER_DETAIL_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Dir = new Property(3, String.class, "dir", false, "DIR");
    }

    public TSignImgDao(DaoConfig config) {
        super(config);
    }

    public TSignImgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSIGN_IMG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"SIGN_TEACHER_DETAIL_ID\" INTEGER NOT NULL," + //
                "\"URL\" TEXT," + //
                "\"DIR\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSIGN_IMG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSignImg entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSignTeacherDetailId());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        String dir = entity.getDir();
        if (dir != null) {
            stmt.bindString(4, dir);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TSignImg entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TSignImg readEntity(Cursor cursor, int offset) {
        TSignImg entity = new TSignImg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TSignImg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSignTeacherDetailId(cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDir(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TSignImg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TSignImg entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TSignImg entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
