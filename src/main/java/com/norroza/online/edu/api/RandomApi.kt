/*
 * Holds classroom interaction and random-question endpoints built from the HOST of a new Api.
 */
package com.norroza.online.edu.api

object RandomApi {
    val GET_NOW_LESSONS: String = Api().HOST + "classroomInteraction/getCurrentCourseByUniversityId"

    val GET_INTERACTIVE_RECORD: String = Api().HOST + "classroomInteraction/pageForApp"

    val GET_INTERACTIVE_DETAILS: String = Api().HOST + "classroomInteraction/pageItemRecord"

    val GET_INTERACTIVE_STUDENTS: String = Api().HOST + "ask/listAskStudent"

    /**
     * This and the next two URLs end with a slash, so any appended text becomes the following path
     * segment.
     */
    val INTERACTIVE: String = Api().HOST + "ask/startAsk/"

    val SAVE_STUDENT: String = Api().HOST + "ask/saveAsk/"

    val GET_STUDENT: String = Api().HOST + "ask/getAsk/"
}
