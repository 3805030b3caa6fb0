package unnamed

import com.norroza.online.edu.api.bean.request.ques_bank.CommitCorrect
import com.norroza.online.edu.http.NormalResp
import com.norroza.online.edu.http.SimpleResList
import com.norroza.online.edu.view.activity.online_ques_bank.model.QuesBankDetails
import com.norroza.online.edu.view.activity.online_ques_bank.model.ResQuesBankList

//题库接口API
interface QuesBankApi {

    /**
     * 分页加载教师的题库列表
     */
    @cex(a = "questionBank/getQuestionBankListByTeacher")
    suspend fun getQuesBankList(@cfl(a = "displayAll") displayAll: Int? = 0,
                                @cfl(a = "pageNum") pageNum: Int, @cfl(a = "pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<ResQuesBankList>>

    /**
     * 分页加载题库内的题目列表
     */
    @cex(a = "questionBank/getQuestionsByQuestionBankId")
    suspend fun getQuesPaperDetails(@cfl(a = "questionBankId") questionBankId: Long? = null,
                                    @cfl(a = "pageNum") pageNum: Int, @cfl(a = "pageSize") pageSize: Int = 20
    ): NormalResp<SimpleResList<QuesBankDetails>>

    /**
     * 提交题卷纠错
     */
    @cfg(a = "questionErrorCorrection/submit")
    suspend fun submitCorrection(
        @ces par: CommitCorrect
    ): NormalResp<Boolean>
}
