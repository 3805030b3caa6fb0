/*
 * Holds one scored questionnaire item; score and studentId stay mutable and nullable, with score
 * kept as text beside numeric maxScore.
 */
package com.norroza.online.edu.api.bean.response.stu_evaluation

data class QuesItem(val coefficient: Double,
                    val depict: String,
                    val maxScore: Double,
                    val name: String,
                    var score: String?,
                    var studentId: Long?,
                    val templateItemId: Long) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore order; it
     * starts at 0.
     */
    var order: Int = 0
}
