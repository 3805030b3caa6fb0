/*
 * Wraps a DaoManager database session to insert, delete, update and list DiskUploadFiles records.
 * The constructor stores the DaoManager instance in a static field and initializes it with the
 * application context, so every instance shares that field and one must be constructed before any
 * method runs. Delete and update catch any exception and return false. Insert has no catch and
 * returns false only when the DAO returns -1.
 */
package com.norroza.online.edu.api.bean.response.source_disk;

import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.db.DaoManager;

import java.util.List;
import java.util.Objects;

import unnamed.LogUtil;

/**
 * @Description 云盘上传文件记录表
 */
public class DiskFileUploadUtils {
    private static final String TAG = "DiskFileUploadUtils";
    private static DaoManager mManager;

    public DiskFileUploadUtils() {
        mManager = DaoManager.getInstance();
        // requireNonNull throws NullPointerException here if the application instance is null, so
        // construction fails before any DAO call.
        mManager.init(Objects.requireNonNull(MyApplication.Companion.getInstance()).getApplicationContext());
    }

    /**
     * 添加云盘上传任务
     * @param uploadFile  上传的文件
     * @return boolean
     */
    public boolean insertUploadTask(DiskUploadFiles uploadFile){
        LogUtil.error("insertUploadTask  插入=="+uploadFile.toString());
        long insert = mManager.getDaoSession().getDiskUploadFilesDao().insert(uploadFile);
        // Only this method calls closeConnection; the other three methods use getDaoSession
        // without it.
        mManager.closeConnection();
        return insert!=-1L;
    }

    /**
     * 删除云盘文件的上传记录
     * @param uploadFile  上传的文件
     * @return boolean
     */
    public boolean delFileRecord(DiskUploadFiles uploadFile){
        LogUtil.error("insertUploadTask  移除=="+uploadFile.toString());
        try {
            mManager.getDaoSession().getDiskUploadFilesDao().delete(uploadFile);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询所有上传任务
     */
    public List<DiskUploadFiles> getAllUploadTask(){
        // Returns every stored record through the session's loadAll, with no filtering.
        return mManager.getDaoSession().loadAll(DiskUploadFiles.class);
    }

    //更新一条数据
    public boolean updateFileRecord(DiskUploadFiles uploadFile){
        try {
            mManager.getDaoSession().getDiskUploadFilesDao().update(uploadFile);
            LogUtil.error("updateFileRecord  更新任务== " + uploadFile.toString());
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
    }

}
