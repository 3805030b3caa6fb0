package unnamed

import com.norroza.online.edu.api.bean.request.ques_bank.CommitCorrect
import com.norroza.online.edu.http.NormalResp
import com.norroza.online.edu.http.SimpleResList
import com.norroza.online.edu.view.activity.online_ques_bank.model.QuesBankDetails
import com.norroza.online.edu.view.activity.online_ques_bank.model.ResQuesBankList
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

//题库接口API
interface QuesBankApi {

    /**
     * 分页加载教师的题库列表
     */
    @GET("questionBank/getQuestionBankListByTeacher")
    suspend fun getQuesBankList(@Query("displayAll") displayAll: Int? = 0,
                                @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<ResQuesBankList>>

    /**
     * 分页加载题库内的题目列表
     */
    @GET("questionBank/getQuestionsByQuestionBankId")
    suspend fun getQuesPaperDetails(@Query("questionBankId") questionBankId: Long? = null,
                                    @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<QuesBankDetails>>

    /**
     * 提交题卷纠错
     */
    @POST("questionErrorCorrection/submit")
    suspend fun submitCorrection(
        @Body par: CommitCorrect
    ): NormalResp<Boolean>
}
