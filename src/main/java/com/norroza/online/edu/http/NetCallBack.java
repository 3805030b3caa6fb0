package com.norroza.online.edu.http;

/**
 * Result callback of every OkHttpUtil request; OkHttpUtil calls it on the main thread.
 */
public interface NetCallBack {
    void OnSuccess(BaseResp resp);

    void OnFailed(String e, int code);
}
