/*
 * A microphone recording widget. startRecording builds a fresh MediaRecorder, points it at a
 * timestamp-named file under the audio directory for the given id, then prepares and starts it.
 * timerHandler adds one to the seconds count each second and updates the label until stopRecording
 * runs or maxSeconds is reached. stopRecording, triggered by the button, a recorder error or the
 * limit, stops and frees the recorder. One second later it hands the file path and elapsed seconds
 * to the optional RecordCallback.
 */
package com.norroza.online.edu.widget.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norroza.online.edu.R;
import com.norroza.online.edu.utils.DirManager;

import java.io.File;
import java.io.IOException;

import unnamed.DateUtils;
import unnamed.LogUtil;
import unnamed.TextStyleUtils;
import unnamed.ToastUtils;

/**
 * 问题录音的
 */
public class QuesAudio extends RelativeLayout {
    /**
     * 录音功能
     */
    private MediaRecorder recorder;
    /**
     * 录音的时间
     */
    private TextView timeView;
    /**
     * 录音的按钮
     */
    private ImageView recordButton;

    /**
     * 是否正在录音
     */
    private boolean recording = false;

    /**
     * Replaced on every startRecording call; it selects the audio subdirectory passed to
     * DirManager.getAudio.
     */
    private long audioId = 1023;
    /**
     * 音频文件的路径
     */
    private String audioPath;
    /**
     * 录音的时间
     */
    private int elapsedSeconds = 0;

    /**
     * 最长录音时长(秒)
     */
    private int maxSeconds = 60 * 120;
    /**
     * 录音完成回调
     */
    private RecordCallback callback;
    private Context context;

    public QuesAudio(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public QuesAudio(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public QuesAudio(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Only the views and the click are set up here; no recorder exists until startRecording calls
     * setupRecorder.
     */
    private void initViews() {
        View popView = LayoutInflater.from(this.context).inflate(R.layout.ques_recorder_layout, this, true);
        recordButton = popView.findViewById(R.id.ivRecord);
        timeView = popView.findViewById(R.id.tvTime);
        View layout = popView.findViewById(R.id.rlRoot);
        layout.setBackgroundResource(R.drawable.one_line_top_bg);
        bindClick();
    }

    /**
     * MediaRecorder requires this order: audio source, then output format, then encoder. The
     * output file is set afterwards in startRecording, before prepare.
     */
    private void setupRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();

        //设置音频录入源
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置音频输出格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // A recorder error stops the recording, which still schedules the completion callback, and
        // then shows a failure toast.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopRecording();
                ToastUtils.showResToast( R.string.录音失败);
            }
        });

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Info events are only logged; the duration limit is enforced by timerHandler, not
                // by the recorder.
                LogUtil.info("QuesAudio-------" + what + "--" + extra);
            }
        });

    }

    private void bindClick() {
        recordButton.setOnClickListener((view) -> onRecordClick(view));
    }

    /**
     * The button can only stop a recording; starting is triggered from outside through
     * startRecording.
     */
    private void onRecordClick(View v) {
        if (recordButton.isSelected()) {
            stopRecording();
        }
    }

    /**
     * 重新开始录音
     *
     * @param audioId 用于确定音频保存目录
     */
    public void startRecording(long audioId) {
        setupRecorder();
        this.audioId = audioId;
        recordButton.setSelected(false);
        //重置时间
        timeView.setText(("00:00:00"));
        // The counter is reset so both the label and the completion callback count from zero for
        // this file.
        elapsedSeconds = 0;
        //设置录音保存的文件
        audioPath = DirManager.getAudio(audioId+"") + File.separator + DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp3";
        // The file name is the current time formatted as yyyyMMddHHmmss, and it must be set before
        // prepare.
        recorder.setOutputFile(audioPath);

        //开始录音
        prepareAndStart();
    }

    private void prepareAndStart() {
        recordButton.setSelected(false);
        try {
            // If prepare fails, the stack trace is printed and the method returns, leaving
            // recording false and no timer running.
            recorder.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        beginRecording();
    }

    /**
     * 开始录音
     */
    public void beginRecording() {
        // The flag is set before start so that stopRecording, even from the error listener, takes
        // the stop path.
        recording = true;
        recorder.start();
        recordButton.setSelected(true);
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // The guard turns repeated calls from the button, the error listener and the time limit
        // into no-ops after the first.
        if (recording) {
            recording = false;
            try {
                // MediaRecorder.stop throws RuntimeException when no valid data was recorded, for
                // example when stopped right after start. The exception is caught so release and
                // the UI reset still run.
                recorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            recorder.release();
            recorder = null;
            recordButton.setSelected(false);
            timeView.setText(TextStyleUtils.formatSecondsHms(Long.valueOf(elapsedSeconds)));
            timerHandler.removeMessages(0);
            // Message 1 delivers the path and final seconds to the callback one second after
            // stopping.
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The ticker is cancelled and the recorder freed; recorder is left null, and the next
        // startRecording builds a new one.
        timerHandler.removeMessages(0);
        if (recorder != null) {
            recorder.release();
        }
        recorder = null;
    }

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // maxSeconds is 60 × 120 = 7200. The check runs before the increment, so the
                    // tick that finds 7200 already counted stops the recording.
                    if (elapsedSeconds >= maxSeconds) {
                        stopRecording();
                        return;
                    }
                    elapsedSeconds++;
                    timeView.setText(TextStyleUtils.formatSecondsHms(Long.valueOf(elapsedSeconds)));
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    if (callback != null) {
                        // The callback receives the saved file path and the whole-second count
                        // from the ticker.
                        callback.onComplete(audioPath, elapsedSeconds);
                    }
                    break;
            }
        }
    };


    /**
     * 回调回去
     *
     * @param callback 录音完成回调
     */
    public void setOnInfoCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public interface RecordCallback {
        /**
         * 录制音频结束的回调
         *
         * @param path    音频的路径
         * @param seconds 时长(秒)
         */
        void onComplete(String path, long seconds);
    }
}
