package com.norroza.online.edu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DISK_UPLOAD_FILES" (DiskUploadFiles), written by hand in greenDAO's generated form.
 */
public class DiskUploadFilesDao extends AbstractDao<DiskUploadFiles, Long> {

    public static final String TABLENAME = "DISK_UPLOAD_FILES";

    /**
     * Properties of entity DiskUploadFiles.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property Location = new Property(2, String.class, "location", false, "LOCATION");
        public final static Property Md5 = new Property(3, String.class, "md5", false, "MD5");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Folder = new Property(5, String.class, "folder", false, "FOLDER");
        public final static Property FolderId = new Property(6, int.class, "folderId", false, "FOLDER_ID");
        public final static Property FileInfoId = new Property(7, long.class, "fileInfoId", false, "FILE_INFO_ID");
        public final static Property FileLength = new Property(8, long.class, "fileLength", false, "FILE_LENGTH");
        public final static Property ProgressLength = new Property(9, long.class, "progressLength", false, "PROGRESS_LENGTH");
        public final static Property State = new Property(10, int.class, "state", false, "STATE");
        public final static Property UpdateTime = new Property(11, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public DiskUploadFilesDao(DaoConfig config) {
        super(config);
    }

    public DiskUploadFilesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DISK_UPLOAD_FILES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"FILE_NAME\" TEXT," + //
                "\"LOCATION\" TEXT," + //
                "\"MD5\" TEXT," + //
                "\"URL\" TEXT," + //
                "\"FOLDER\" TEXT," + //
                "\"FOLDER_ID\" INTEGER NOT NULL," + //
                "\"FILE_INFO_ID\" INTEGER NOT NULL," + //
                "\"FILE_LENGTH\" INTEGER NOT NULL," + //
                "\"PROGRESS_LENGTH\" INTEGER NOT NULL," + //
                "\"STATE\" INTEGER NOT NULL," + //
                "\"UPDATE_TIME\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISK_UPLOAD_FILES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DiskUploadFiles entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(3, location);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(6, folder);
        }
        stmt.bindLong(7, entity.getFolderId());
        stmt.bindLong(8, entity.getFileInfoId());
        stmt.bindLong(9, entity.getFileLength());
        stmt.bindLong(10, entity.getProgressLength());
        stmt.bindLong(11, entity.getState());
        stmt.bindLong(12, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DiskUploadFiles entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DiskUploadFiles readEntity(Cursor cursor, int offset) {
        DiskUploadFiles entity = new DiskUploadFiles();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DiskUploadFiles entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd5(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFolder(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFolderId(cursor.getInt(offset + 6));
        entity.setFileInfoId(cursor.getLong(offset + 7));
        entity.setFileLength(cursor.getLong(offset + 8));
        entity.setProgressLength(cursor.getLong(offset + 9));
        entity.setState(cursor.getInt(offset + 10));
        entity.setUpdateTime(cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(DiskUploadFiles entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DiskUploadFiles entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DiskUploadFiles entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
