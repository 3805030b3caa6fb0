/*
 * Jackson-mapped body of an asynchronous fetch job: the source URL to pull, the bucket and object
 * key to store it under, an optional MD5, and callback settings for when the pull finishes. The
 * field names differ from the JSON keys, which are all lowercase ("callbackurl", "callbackbody")
 * or snake case ("file_type", "ignore_same_key"), so the annotations decide the wire format. The
 * class has no setters, so values are filled only through the annotated private fields.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateAsyncFetchJobsRequest
{
    /**
     * 拉取资源所在的URL
     */
    @JsonProperty(value = "url")
    private String url;

    /**
     * 保存拉取到的资源对象的桶名
     */
    @JsonProperty(value = "bucket")
    private String bucket;

    @JsonProperty(value = "host")
    private String host;

    /**
     * 拉取到的资源保存后的对象名
     */
    @JsonProperty(value = "key")
    private String key;

    /**
     * 目标文件的MD5值
     */
    @JsonProperty(value = "md5")
    private String md5;

    /**
     * 拉取结束后的回调URL
     */
    @JsonProperty(value = "callbackurl")
    private String callbackUrl;

    /**
     * callbackbody参数
     */
    @JsonProperty(value = "callbackbody")
    private String callbackBody;

    /**
     * callbackbodytype参数类型
     */
    @JsonProperty(value = "callbackbodytype")
    private String callbackBodyType;

    /**
     * callbackhost参数
     */
    @JsonProperty(value = "callbackhost")
    private String callbackHost;

    /**
     * 拉取文件的类型
     */
    @JsonProperty(value = "file_type")
    private String fileType;

    /**
     * Primitive, so it reads false when ignore_same_key is missing from the JSON.
     */
    @JsonProperty(value = "ignore_same_key")
    private boolean ignoreSameKey;

    /**
     * Only url, bucket, key, callbackUrl and callbackBody have getters; host, md5, callback type
     * and host, fileType and ignoreSameKey show up only in toString.
     */
    public String getUrl()
    {
        return url;
    }

    public String getBucket()
    {
        return bucket;
    }

    public String getKey()
    {
        return key;
    }

    public String getCallbackUrl()
    {
        return callbackUrl;
    }

    public String getCallbackBody()
    {
        return callbackBody;
    }

    @Override
    public String toString()
    {
        // The labels here ("callBackUrl", "callBackBody") do not match the JSON keys, so don't
        // copy them into request payloads.
        return "CreateAsyncFetchJobsRequest [url=" + url + ", bucket=" + bucket + ", host=" + host + ", key=" + key
                + ", md5=" + md5 + ", callBackUrl=" + callbackUrl + ", callBackBody=" + callbackBody
                + ", callBackBodyType=" + callbackBodyType + ", callBackHost=" + callbackHost + ", fileType=" + fileType
                + ", ignoreSameKey=" + ignoreSameKey + "]";
    }
}
