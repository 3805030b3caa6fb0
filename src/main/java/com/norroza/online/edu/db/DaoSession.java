package com.norroza.online.edu.db;

import com.norroza.online.edu.api.bean.request.check_work_attendance.TSignImg;
import com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign;
import com.norroza.online.edu.api.bean.request.sign.StuSign;
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session over the app's tables (written by hand in greenDAO's generated form).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stuSignDaoConfig;
    private final DaoConfig teacherSignDaoConfig;
    private final DaoConfig tSignImgDaoConfig;
    private final DaoConfig diskUploadFilesDaoConfig;

    private final StuSignDao stuSignDao;
    private final TeacherSignDao teacherSignDao;
    private final TSignImgDao tSignImgDao;
    private final DiskUploadFilesDao diskUploadFilesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        stuSignDaoConfig = daoConfigMap.get(StuSignDao.class).clone();
        stuSignDaoConfig.initIdentityScope(type);

        teacherSignDaoConfig = daoConfigMap.get(TeacherSignDao.class).clone();
        teacherSignDaoConfig.initIdentityScope(type);

        tSignImgDaoConfig = daoConfigMap.get(TSignImgDao.class).clone();
        tSignImgDaoConfig.initIdentityScope(type);

        diskUploadFilesDaoConfig = daoConfigMap.get(DiskUploadFilesDao.class).clone();
        diskUploadFilesDaoConfig.initIdentityScope(type);

        stuSignDao = new StuSignDao(stuSignDaoConfig, this);
        teacherSignDao = new TeacherSignDao(teacherSignDaoConfig, this);
        tSignImgDao = new TSignImgDao(tSignImgDaoConfig, this);
        diskUploadFilesDao = new DiskUploadFilesDao(diskUploadFilesDaoConfig, this);

        registerDao(StuSign.class, stuSignDao);
        registerDao(TeacherSign.class, teacherSignDao);
        registerDao(TSignImg.class, tSignImgDao);
        registerDao(DiskUploadFiles.class, diskUploadFilesDao);
    }

    public void clear() {
        stuSignDaoConfig.clearIdentityScope();
        teacherSignDaoConfig.clearIdentityScope();
        tSignImgDaoConfig.clearIdentityScope();
        diskUploadFilesDaoConfig.clearIdentityScope();
    }

    public StuSignDao getStuSignDao() {
        return stuSignDao;
    }

    public TeacherSignDao getTeacherSignDao() {
        return teacherSignDao;
    }

    public TSignImgDao getTSignImgDao() {
        return tSignImgDao;
    }

    public DiskUploadFilesDao getDiskUploadFilesDao() {
        return diskUploadFilesDao;
    }
}
