package com.norroza.online.edu.api.bean.response;

import com.norroza.online.edu.base.BaseChoiceObj;

/**
 * An id and name entry of pickers and tabs; name and isSelect come from BaseChoiceObj.
 */
public class BaseDir extends BaseChoiceObj {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
