/*
 * Response to an async fetch-job request: adds the job id and the expected wait to the OBS
 * HeaderResponse, and Jackson fills both. The JSON key "Wait" is capitalized, and waitTime reads 0
 * when it is absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obs.services.model.HeaderResponse;

public class CreateAsynchFetchJobsResult extends HeaderResponse
{

    /**
     * 拉取任务的id值。
     */
    @JsonProperty(value = "id")
    private String jobId;

    /**
     * 任务预计等待时间。
     */
    @JsonProperty(value = "Wait")
    private int waitTime;

    @Override
    public String toString()
    {
        return "CreateAsynchFetchJobsResult [id=" + jobId + ", Wait=" + waitTime + "]";
    }
}
