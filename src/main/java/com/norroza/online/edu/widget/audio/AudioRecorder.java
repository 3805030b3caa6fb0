/*
 * Five recording states, from not ready through recording and paused to stopped.
 */
package com.norroza.online.edu.widget.audio;

public class AudioRecorder {

    public enum Status {
        //没有开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

}
