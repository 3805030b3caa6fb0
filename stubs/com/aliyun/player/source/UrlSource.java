// Stand-in for the Aliyun player SDK's UrlSource (host SDK, cannot run here): a plain stream address.
package com.aliyun.player.source;

public class UrlSource {
    private String mUri;

    public String getUri() { return mUri; }
    public void setUri(String uri) { mUri = uri; }
}
