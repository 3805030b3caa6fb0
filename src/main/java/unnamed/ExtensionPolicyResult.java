/*
 * Combines the fetch, transcode and compress policy entries, each a status and agency pair, on top
 * of the OBS HeaderResponse. All three beans are created up front, so toString can call their
 * getters without null checks; when a key is missing from the JSON, its status and agency print as
 * null.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obs.services.model.HeaderResponse;

public class ExtensionPolicyResult extends HeaderResponse
{
    @JsonProperty(value = "fetch")
    private FetchBean fetchBean = new FetchBean();

    @JsonProperty(value = "transcode")
    private TranscodeBean transcodeBean = new TranscodeBean();

    @JsonProperty(value = "compress")
    private CompressBean compressBean = new CompressBean();

    @Override
    public String toString()
    {
        return "ExtensionPolicyResult [fetch status=" + fetchBean.getStatus() + ", fetch agency="
                + fetchBean.getAgency() + ", transcode status=" + transcodeBean.getStatus() + ", transcode agency="
                + transcodeBean.getAgency() + ", compress status=" + compressBean.getStatus() + ", compress agency="
                + compressBean.getAgency() + "]";
    }
}
