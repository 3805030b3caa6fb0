package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A homework handed out by QR code, with its questions.
 */
public class QrCodeWork {
    private String name;
    private ArrayList<SingleQues> datas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SingleQues> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SingleQues> datas) {
        this.datas = datas;
    }
}
