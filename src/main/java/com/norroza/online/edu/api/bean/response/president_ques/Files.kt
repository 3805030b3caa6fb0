/*
 * Sorts file entries into three separate lists by kind.
 */
package com.norroza.online.edu.api.bean.response.president_ques

import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq

import java.util.ArrayList

class Files {
    /**
     * These are read-only references to lists that start empty, so entries are added rather than
     * the lists being replaced.
     */
    val image = ArrayList<IssuesFileReq>()
    val file = ArrayList<IssuesFileReq>()
    val video = ArrayList<IssuesFileReq>()
}
