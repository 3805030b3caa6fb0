/*
 * Declares Retrofit suspend endpoints for teacher-evaluation questionnaires: pending, completed
 * and overdue lists, detail lookup and answer submission. Each call returns its payload wrapped in
 * NormalResp, and the list calls use SimpleResList paging.
 */
package unnamed

import com.norroza.online.edu.api.bean.response.stu_evaluation.QuesItem
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluation
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluationDetails
import com.norroza.online.edu.http.NormalResp
import com.norroza.online.edu.http.SimpleResList
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The three list calls share the same query shape: universityId and pageNum, with pageSize
 * defaulting to 20 when it is omitted. In the detail and submit calls, Retrofit leaves out any
 * query parameter whose value is null. submitQuestion sends questionId in the query string and the
 * answer list as the request body. It returns NormalResp<Boolean> rather than returning the
 * submitted data.
 */
interface EvaluationApi2 {
    /**
     * 获取评教问卷列表
     */
    @GET("assess/assess-evaluation/question-app-list")
    suspend fun getWaitEvaluations(
        @Query("universityId") universityId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<StuEvaluation>>

    /**
     * 获取详细评教问卷
     */
    @GET("assess/assess-evaluation/question-detail-app")
    suspend fun getQuestionDetail(
        @Query("studentId") studentId: Long?,
        @Query("teacherId") teacherId: Long?,
        @Query("questionId") questionId: Long?
    ): NormalResp<StuEvaluationDetails>

    /**
     * 提交评教问卷
     */
    @POST("assess/assess-evaluation/submit-question")
    suspend fun submitQuestion(
        @Query("questionId") questionId: Long?,
        @Body questions: ArrayList<QuesItem>?
    ): NormalResp<Boolean>

    /**
     * 获取评教记录
     */
    @GET("assess/assess-evaluation/question-app-ok-list")
    suspend fun getEvaluationRecord(
        @Query("universityId") universityId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<StuEvaluation>>

    /**
     * 获取超时评教
     */
    @GET("assess/assess-evaluation/question-app-no-list")
    suspend fun getOverdueList(
        @Query("universityId") universityId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<StuEvaluation>>

}
