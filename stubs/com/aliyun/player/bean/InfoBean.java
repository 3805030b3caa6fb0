// Stand-in for the Aliyun player SDK's InfoBean (host SDK, cannot run here): one information event with its value.
package com.aliyun.player.bean;

public class InfoBean {
    private InfoCode mCode = InfoCode.Unknown;
    private long mExtraValue;
    private String mExtraMsg;

    public InfoCode getCode() { return mCode; }
    public void setCode(InfoCode code) { mCode = code; }
    public long getExtraValue() { return mExtraValue; }
    public void setExtraValue(long value) { mExtraValue = value; }
    public String getExtraMsg() { return mExtraMsg; }
    public void setExtraMsg(String msg) { mExtraMsg = msg; }
}
