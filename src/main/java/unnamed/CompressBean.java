/*
 * Jackson-mapped status and agency pair for the compress entry of ExtensionPolicyResult; it has no
 * setters, so values arrive only through field deserialization, and both stay null when absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CompressBean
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
        return "CompressBean [status=" + status + ", agency=" + agency + "]";
    }
}
