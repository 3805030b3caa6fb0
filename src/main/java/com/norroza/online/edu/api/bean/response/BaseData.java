package com.norroza.online.edu.api.bean.response;

import com.norroza.online.edu.base.BaseChoiceObj;

/**
 * A name and value pair, used for list rows, tabs and picker entries; name and isSelect come
 * from BaseChoiceObj.
 */
public class BaseData extends BaseChoiceObj {
    private String value;
    private String key;
    private int dataId;
    private String schoolName;
    private int universityId;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public BaseData() {
    }

    public BaseData(String name, String value) {
        setName(name);
        this.value = value;
    }

    public BaseData(String name, int dataId) {
        setName(name);
        this.dataId = dataId;
    }
}
