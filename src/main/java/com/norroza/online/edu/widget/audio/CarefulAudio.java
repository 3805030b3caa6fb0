/*
 * A recording panel that captures microphone audio to AAC files under a per-task directory and
 * lists the recordings for playback or deletion. Pressing start prepares a MediaRecorder with a
 * timestamped output path and starts it. A Handler counts seconds and stops at the two-hour limit.
 * One second after stopRecording it adds the new file to audioList, rebuilds the list and calls
 * the listener's onComplete. recorder is released and nulled after every stop, so each recording
 * gets a fresh recorder and path through prepareRecording. audioList is shared by the list
 * adapter, the count limit, removal and getAllDuration.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask;
import com.norroza.online.edu.common.adapter.student_careful.AudioListAdapter;
import com.norroza.online.edu.http.AsyncOBSUtils;
import com.norroza.online.edu.http.AsyncOSSUtil;
import com.norroza.online.edu.utils.DirManager;
import com.norroza.online.edu.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.DateUtils;
import unnamed.LogUtil;
import unnamed.TextStyleUtils;
import unnamed.ToastUtils;

public class CarefulAudio extends RelativeLayout {


    private LinearLayout container;
    private RelativeLayout recordingLayout;
    private TextView dateText,tipText;
    private ImageView startButton, recordButton;
    private TextView durationText;
    private RecyclerView recyclerView;
    private CarefulPlayer player;

    /**
     * Non-null only from prepareRecording until the next stop, failed prepare or release.
     */
    private MediaRecorder recorder;
    private CarefulAudioListener listener;
    private String outputPath;
    /**
     * Recordings shown in the list; its size is checked against maxCount before recording starts.
     */
    private ArrayList<CarefulTask.AccessoryInfoListBean> audioList = new ArrayList<>();
    private boolean recording=false;
    private Context context;
    private int maxCount=10;
    /**
     * Initial task id; addLocalAudio copies the task id into a bean only when it differs from this
     * value.
     */
    private String taskId="55123";

    /**
     * Seconds counted by the timer for the current recording; also used as the length of the entry
     * added after stopping.
     */
    private int recordedSeconds = 0;
    /**
     * 7200 seconds, the two-hour cap enforced by the timer.
     */
    private int maxSeconds = 2 * 60 * 60;

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Checked before incrementing, so the tick that arrives after 7200 counted
                    // seconds stops the recording.
                    if (recordedSeconds >= maxSeconds) {
                        stopRecording();
                        return;
                    }
                    recordedSeconds++;
                    durationText.setText(TextStyleUtils.formatSecondsHms((long) recordedSeconds));
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    addLocalAudio(outputPath);
                    refreshList();
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
            }
        }
    };

    public CarefulAudio(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CarefulAudio(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CarefulAudio(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.recorder_layout, this, true);
        container = view.findViewById(R.id.llData);
        recordingLayout = view.findViewById(R.id.rlRecording);
        dateText = view.findViewById(R.id.tvDate);
        startButton = view.findViewById(R.id.btnRecordingStart);
        recordButton = view.findViewById(R.id.ivRecord);
        durationText = view.findViewById(R.id.tvDuration);
        recyclerView = view.findViewById(R.id.rcv_Recorder);
        player = view.findViewById(R.id.carefulPlayer);
        tipText = view.findViewById(R.id.tvTips);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        bindListeners();
    }

    private void prepareRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // ADTS output with the AAC encoder matches the .aac extension given to the output file in
        // prepareRecording.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOnErrorListener((mr, what, extra) -> onRecordError(mr,what, extra));
        recorder.setOnInfoListener((mr, what, extra) -> logRecorderInfo(mr,what, extra));
    }

    /**
     * Any recorder error stops the recording, which also queues the current file to be added to
     * the list, and shows a failure toast.
     */
    private void onRecordError(MediaRecorder mr,int what, int extra) {
        stopRecording();
        ToastUtils.showResToast(R.string.recording_failed);
    }

    private static void logRecorderInfo(MediaRecorder mr,int what, int extra) {
        LogUtil.info("CarefulAudio-------"+what+"--"+extra);
    }

    private void bindListeners() {
        recordButton.setOnClickListener(v -> onRecordClick(v));
        player.setOnInfo((msg, type) -> onPlayerInfo(msg,type));
        startButton.setOnClickListener(v -> onStartClick(v));
    }

    private void onRecordClick(View v) {
        // Acts only while recording and after at least two counted seconds; earlier taps are
        // ignored.
        if (recordButton.isSelected()&& recordedSeconds > 1) {
            stopRecording();
        }
    }

    /**
     * Acts only when a listener is set: type 0 hides the player and the tip, and any other type is
     * passed to onErr.
     */
    private void onPlayerInfo(String msg, int type) {
        if (listener != null) {
            if (type == 0) {
                tipText.setVisibility(GONE);
                player.setVisibility(GONE);
            } else {
                listener.onErr(msg);
            }
        }
    }

    private void onStartClick(View v) {
        // Below the limit, the recording panel replaces the start button. A recorder is prepared
        // only if none exists, which is the case after every stop.
        if (audioList.size() < maxCount) {
            startButton.setVisibility(GONE);
            recordingLayout.setVisibility(VISIBLE);
            if (recorder == null) {
                prepareRecording(taskId);
            }
            startRecorder();
        } else {
            ToastUtils.showResToast(R.string.recording_max);
        }
    }



    /**
     * 设置本地录音
     *
     * @param data
     */
    public void setLocal(ArrayList<CarefulTask.AccessoryInfoListBean> data) {
        // Replaces the whole list with the given entries and redraws it.
        audioList.clear();
        audioList.addAll(data);
        refreshList();
    }

    /**
     * 获取本地
     */
    private void getLocal() {
        audioList.clear();
        File file = new File(DirManager.getAudio(taskId));
        File[] files = file.listFiles();
        for (File f : files) {
            addLocalAudio(f.getAbsolutePath());
        }
        refreshList();
    }

    /**
     * The length in ms comes from the timer when it counted any seconds; for example, 95 seconds
     * gives 95000. Otherwise the length is read from the file. The name appends the next index, so
     * when the list already holds two entries the new one gets 3.
     */
    private void addLocalAudio(String audioPath) {

        CarefulTask.AccessoryInfoListBean audioBean = new CarefulTask.AccessoryInfoListBean();
        audioBean.setUrl(audioPath);
        if(!taskId.equals("55123")){
            audioBean.setTaskId(taskId);
        }


        audioBean.setType(1);
        if (recordedSeconds > 0) {
            audioBean.setLength(recordedSeconds * 1000);
            audioBean.setDuration(TextStyleUtils.formatSecondsHms((long) recordedSeconds));
        } else {
            audioBean.setLength(new FileUtil().getDuring(audioPath,context));
            audioBean.setDuration(TextStyleUtils.formatMillisHms(audioBean.getLength()));
        }
        audioBean.setName(context.getString(R.string.录音) + (audioList.size() + 1));
        audioList.add(audioBean);
    }

    /**
     * 刷新音频列表
     */
    private void refreshList() {

        // A new adapter is built on every refresh, so the list always reflects audioList. The
        // start button image depends on whether any recordings exist.
        recyclerView.setVisibility(VISIBLE);
        dateText.setVisibility(VISIBLE);
        dateText.setText(DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyy年MM月dd日"));
        AudioListAdapter adapter = new AudioListAdapter(audioList, context);
        adapter.setEditVisible(GONE);
        if (adapter.getItemCount() > 0) {
            startButton.setImageResource(R.drawable.btn_recording11);
        } else {
            startButton.setImageResource(R.drawable.btn_recording1);
        }
        adapter.setOnItemClickListener((pos, type) -> {
            // Type 0 plays the entry; any other type deletes it.
            if (type == 0) {//点击播放
                tipText.setVisibility(VISIBLE);
                player.setVisibility(VISIBLE);

                // URLs on the OBS or OSS hosts that carry no Signature yet are URL-decoded and
                // signed locally. The signed URL is written back into the entry before loading.
                // All other URLs load unchanged.
                if(audioList.get(pos).getUrl().contains("media-1.obs") && !audioList.get(pos).getUrl().contains("Signature")){
                    String url = null;
                    try {
                        url = new AsyncOBSUtils().obsLocalSign(URLDecoder.decode(audioList.get(pos).getUrl(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    audioList.get(pos).setUrl(url);
                    player.loadAccessory(audioList.get(pos));
                }else if((audioList.get(pos).getUrl().contains(AppConfig.OSS_CLOUD)
                        || audioList.get(pos).getUrl().contains(AppConfig.OSS_PRIVATE))
                        && !audioList.get(pos).getUrl().contains("Signature")){
                    String url = null;
                    try {
                        url = new AsyncOSSUtil().ossLocalSign(URLDecoder.decode(audioList.get(pos).getUrl(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    audioList.get(pos).setUrl(url);
                    player.loadAccessory(audioList.get(pos));
                }else{
                    player.loadAccessory(audioList.get(pos));
                }



            } else {//点击删除
                // Deletion is only reported here; the entry leaves audioList when removeAudio is
                // called.
                tipText.setVisibility(GONE);
                player.setVisibility(GONE);
                if (listener != null) {
                    listener.onDelClick(pos);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 准备录制
     */
    public void prepareRecording(String taskId) {
        // A pending list update from the previous stop is run now, so that recording is added with
        // its own length and path before recordedSeconds and outputPath are reset below.
        if (timerHandler.hasMessages(1)) {
            timerHandler.removeMessages(1);
            timerHandler.handleMessage(timerHandler.obtainMessage(1));
        }
        prepareRecorder();
        this.taskId=taskId;
        recordingLayout.setVisibility(GONE);
        player.setVisibility(GONE);
        tipText.setVisibility(GONE);
        recordButton.setSelected(false);
        durationText.setText("00:00:00");
        recordedSeconds = 0;
        // Named from the current time to the second, inside the task's audio directory.
        outputPath = DirManager.getAudio(taskId) + File.separator + DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".aac";

        LogUtil.error("CarefulAudio","comunication path=="+outputPath);
        recorder.setOutputFile(outputPath);

    }

    /**
     * 开始录制
     */
    private void startRecorder() {
        recordButton.setSelected(false);
        recordingLayout.setVisibility(VISIBLE);
        try {
            // A failed prepare releases the recorder and restores the start button.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            recordingLayout.setVisibility(GONE);
            startButton.setVisibility(VISIBLE);
            ToastUtils.showResToast(R.string.recording_failed);
            return;
        }
        startTimer();

    }

    /**
     * 定时器开始
     */
    public void startTimer(){

        // Starts the recorder and the one-second tick; it must follow a successful prepare.
        recording=true;

        recorder.start();
        recordButton.setSelected(true);

        timerHandler.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * 停止录制
     */
    public void stopRecording() {

        // Does nothing unless recording, so repeated stops do not touch the already released
        // recorder.
        if (recording) {

            recording=false;

            try {
                // stop throws when no valid audio was captured. The exception is printed and the
                // recorder is still released.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;

            recordButton.setSelected(false);
            durationText.setText(TextStyleUtils.formatSecondsHms((long) recordedSeconds));

            timerHandler.removeMessages(0);
            //更新列表
            timerHandler.sendEmptyMessageDelayed(1, 1000);

            recordingLayout.setVisibility(GONE);
            startButton.setVisibility(VISIBLE);

            // Asks the system to scan the newly written file.
            new FileUtil().notifySystemToScan(outputPath);
        }


    }

    /**
     * 释放
     */
    public void release() {
        // Cancels the recording tick and frees both the recorder and the player.
        timerHandler.removeMessages(0);
        if (recorder != null) {
            recorder.release();
        }
        recorder = null;
        player.release();
    }

    public boolean isRecording(){
        return recording;
    }

    /**
     * An out-of-range position skips deletion but still refreshes the list. In range, the file at
     * the entry's URL is deleted before the entry is removed.
     */
    public void removeAudio(int pos){
        if(pos<audioList.size()) {
            new FileUtil().delete(audioList.get(pos).getUrl());
            audioList.remove(pos);
        }
        refreshList();
    }

    /**
     * Returns the live list itself, so changes made by the caller affect this view.
     */
    public ArrayList<CarefulTask.AccessoryInfoListBean> getPaths(){
        return audioList;
    }

    /**
     * Sum of all entry lengths in milliseconds.
     */
    public long getAllDuration(){
        long duration=0;
        for (int i = 0; i < audioList.size(); i++) {
            duration+=audioList.get(i).getLength();
        }
        return duration;
    }

    /**
     * The new limit applies at the next press of the start button.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnInfoCallback(CarefulAudioListener listener){
        this.listener=listener;
    }

    /**
     * Callbacks to the host: onErr with the player's error message, onComplete after a recording
     * is added, and onDelClick with the tapped position.
     */
    public interface CarefulAudioListener {
        /**
         * 失败
         * @param msg
         */
        void onErr(String msg);

        /**
         * 录音完成
         */
        void onComplete();

        /**
         * 删除
         * @param pos
         */
        void onDelClick(int pos);

    }
}
