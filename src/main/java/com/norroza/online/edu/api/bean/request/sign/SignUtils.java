/*
 * Wraps a shared database session to cache sign-in data locally: student sign records, teacher
 * sign records and sign image mappings each have insert, delete and load-all methods, and teacher
 * records can be dumped to the file log as JSON. The constructor assigns the static mManager and
 * initializes it with the application context, so a SignUtils must be constructed before any
 * method is called, and every instance shares that manager. The insert methods close the
 * connection afterwards; the delete and load methods do not.
 */
package com.norroza.online.edu.api.bean.request.sign;

import com.norroza.online.edu.api.bean.request.check_work_attendance.TSignImg;
import com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign;
import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.db.DaoManager;
import com.norroza.online.edu.utils.GsonUtil;

import java.util.List;

import unnamed.FileLogger;
import unnamed.LogUtil;

public class SignUtils {
    private static final String TAG = "SignUtils";

    private static DaoManager mManager;

    public SignUtils() {
        // Each new instance reassigns the static manager and runs init again with the application
        // context.
        mManager = DaoManager.getInstance();
        mManager.init(MyApplication.Companion.getInstance().getApplicationContext());
    }

    /**
     * 添加到缓存区，等待处理
     *
     * @param stuSign 签到信息
     * @return 插入返回 -1 时为 true，否则为 false
     */
    public boolean insertSignRecord(StuSign stuSign) {
        // An exception from insert propagates out uncaught and skips the closeConnection call
        // below.
        long rowId = mManager.getDaoSession().getStuSignDao().insert(stuSign);
        mManager.closeConnection();
        // The connection is closed before the comparison, so it is closed whatever row id comes
        // back.
        return rowId == -1 ? true : false;
    }

    /**
     * 移除缓存的签到项目
     *
     * @param stuSign 签到信息
     * @return true 成功
     */
    public boolean delSignRecord(StuSign stuSign) {
        try {
            // Any exception from delete is caught, written to the file log with its message and
            // reported as false rather than rethrown.
            mManager.getDaoSession().getStuSignDao().delete(stuSign);
            LogUtil.error("delSignRecord  删除==");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.getInstance().writeLog("移除签到失败===" + e.getMessage(),
                    MyApplication.Companion.getInstance().getApplicationContext());
            return false;
        }
    }

    /**
     * 获取全部的缓存列表
     */
    public List<StuSign> getAllSignRecord() {

        // Reads every cached StuSign row through the session; an empty cache gives an empty list.
        return mManager.getDaoSession().loadAll(StuSign.class);
    }

    //处理老师考勤===========================================

    /**
     * 老师签到缓存
     *
     * @param tSign 老师缓存
     * @return 插入返回 -1 时为 true，否则为 false
     */
    public boolean insertTSign(TeacherSign tSign) {
        // rowId is a boxed Long here, and the comparison with -1 unboxes it.
        Long rowId = mManager.getDaoSession().getTeacherSignDao().insert(tSign);
        mManager.closeConnection();
        LogUtil.error("insertTSign  插入==");
        return rowId == -1 ? true : false;
    }

    public boolean delTSignRecord(TeacherSign tSign) {
        try {
            // Failures are caught and logged the same way as in delSignRecord, returning false.
            mManager.getDaoSession().getTeacherSignDao().delete(tSign);
            LogUtil.error("delTSignRecord  删除==");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.getInstance().writeLog("移除签到失败===" + e.getMessage(),
                    MyApplication.Companion.getInstance().getApplicationContext());
            return false;
        }
    }

    public List<TeacherSign> getTSignRecord() {
        // Returns every cached TeacherSign row; exportTeachSign builds on this list.
        return mManager.getDaoSession().loadAll(TeacherSign.class);
    }

    //====================================================图片

    /**
     * 签到图片映射缓存处理===============================================
     *
     * @param imgCache 图片映射
     * @return 插入返回 -1 时为 true，否则为 false
     */
    public boolean insertImgCache(TSignImg imgCache) {
        // Closes the connection after the insert, as insertSignRecord does; an insert exception
        // skips the close.
        Long rowId = mManager.getDaoSession().getTSignImgDao().insert(imgCache);
        mManager.closeConnection();
        LogUtil.error("insertImgCache  插入==");
        return rowId == -1 ? true : false;
    }

    public boolean delTSignImg(TSignImg imgCache) {
        try {
            // Deletes by the primary key from imgCache.getId(), so only the id of the passed
            // object matters; the other fields are ignored.
            mManager.getDaoSession().getTSignImgDao().deleteByKey(imgCache.getId());
            LogUtil.error("delTSignImg  删除==");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.getInstance().writeLog("移除签到图片映射失败===" + e.getMessage(),
                    MyApplication.Companion.getInstance().getApplicationContext());
            return false;
        }
    }

    public List<TSignImg> getTSignImg() {
        // Loads every cached TSignImg row without closing the connection.
        return mManager.getDaoSession().loadAll(TSignImg.class);
    }

    //记录老师签到信息
    public void exportTeachSign() {
        // Loads all teacher sign rows via getTSignRecord and writes them as one JSON log entry;
        // unlike the delete methods, this writeLog call passes no context.
        FileLogger.getInstance().writeLog("teacher sign record\n" + GsonUtil.toJson(getTSignRecord()));
    }
}
