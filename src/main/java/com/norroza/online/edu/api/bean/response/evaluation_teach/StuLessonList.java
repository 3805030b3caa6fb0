package com.norroza.online.edu.api.bean.response.evaluation_teach;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.evaluation_teach.StuLessons;

/**
 * The lessons a student can evaluate.
 */
public class StuLessonList {
    private ArrayList<StuLessons> list;

    public ArrayList<StuLessons> getList() {
        return list;
    }

    public void setList(ArrayList<StuLessons> list) {
        this.list = list;
    }
}
