package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSError;

import org.json.JSONException;

// 通用请求回调接口
public interface InteractionCommonCb {
    // 请求成功
    public void onSuccess() throws JSONException;
    // 请求失败
    public void onFailure(DPSError error);
}
