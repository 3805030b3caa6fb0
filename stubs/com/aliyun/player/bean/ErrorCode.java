// Stand-in for the Aliyun player SDK's ErrorCode (host SDK, cannot run here): why playback failed.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_UNKNOWN, ERROR_SERVER_POP_UNKNOWN, ERROR_LOADING_TIMEOUT, ERROR_NETWORK_UNKNOWN, ERROR_CODEC_UNKNOWN
}
