/*
 * Declares Retrofit suspend endpoints for review submission, duplicate checking, the custom check
 * method and OSS configuration.
 */
package unnamed

import com.norroza.online.edu.api.bean.request.ReqIntrospection
import com.norroza.online.edu.api.bean.response.OssConfig
import com.norroza.online.edu.http.NormalResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every call returns its result wrapped in NormalResp.
 */
interface ReviewApi {

    @POST("t/twork/submitReview")
    suspend fun submitReview(@Body req: ReqIntrospection): NormalResp<Boolean>

    /**
     * Takes the same ReqIntrospection body as submitReview.
     */
    @POST("t/twork/checkReviewRepeat")
    suspend fun checkReviewRepeat(@Body req: ReqIntrospection): NormalResp<Boolean>

    /**
     * universityId defaults to null, and Retrofit then leaves it out of the query.
     */
    @GET("t/twork/getCustomCheckMethod")
    suspend fun getCustomMethod(@Query("universityId") universityId: Long? = null): NormalResp<Int>

    @GET("file/oss")
    suspend fun getOssConfig(): NormalResp<OssConfig>
}
