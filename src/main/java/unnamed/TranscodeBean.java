/*
 * Jackson-mapped status and agency pair for the transcode entry of ExtensionPolicyResult; it has
 * no setters, so values come only from deserialization, and both stay null when absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TranscodeBean
{
    @JsonProperty(value = "status")
    private String status;

    @JsonProperty(value = "agency")
    private String agency;

    public String getStatus()
    {
        return status;
    }

    public String getAgency()
    {
        return agency;
    }

    @Override
    public String toString()
    {
        return "TranscodeBean [status=" + status + ", agency=" + agency + "]";
    }
}
