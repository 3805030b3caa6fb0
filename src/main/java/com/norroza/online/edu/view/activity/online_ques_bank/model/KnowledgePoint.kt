/*
 * Holds one knowledge point tag, linked to a question through questionId.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.model

data class KnowledgePoint(
    val id: Int,
    val knowledgeName: String,
    val questionId: Long
)
