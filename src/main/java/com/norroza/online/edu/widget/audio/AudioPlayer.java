/*
 * A RelativeLayout that plays one audio attachment at a time, with play/pause, 15-second skip
 * buttons, a close button and a read-only progress bar. setAccessory loads a local file or an HTTP
 * URL and prepares it asynchronously; from then on the MediaPlayer listeners drive the UI.
 * Preparation reveals the play button, seek completion starts playback, and completion, error or
 * close are reported through InfoCallback. A Handler refreshes the elapsed time and progress bar
 * once per second while playing and once more shortly after a stop. currentPosition and duration,
 * both in milliseconds, are shared by the handler, the buttons and the listeners.
 */
package com.norroza.online.edu.widget.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask;
import com.norroza.online.edu.utils.DirManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.TextStyleUtils;
import unnamed.ToastUtils;

/**
 * 录音播放器
 */
public class AudioPlayer extends RelativeLayout {

    /**
     * Created in initViews through resetMediaPlayer and set to null by release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True from startPlayback until a pause, stop or release; resetViews reads it to decide
     * whether a stop is needed.
     */
    private boolean playing = false;
    //当前进度
    private long currentPosition= 0;
    //总时长
    private long duration=0;
    /**
     * Receives type 0 with an empty message when playback ends or the close button is pressed, and
     * type -1 with an error text when the player fails.
     */
    private InfoCallback infoCallback;

    private Context context;
    /**
     * Layout inflated by initViews; setLayout replaces it and inflates again.
     */
    private int layoutResId = R.layout.mediaplayer2_layout;

    private TextView titleView,elapsedText;
    private TextView durationText;
    private SeekBar progressBar;
    private ImageView rewindButton, forwardButton, playButton;
    private ImageView closeButton;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //更新进度
            switch (msg.what){
                case 0://播放时刷新
                    if(mediaPlayer!=null){
                        currentPosition=mediaPlayer.getCurrentPosition();
                    }
                    elapsedText.setText(TextStyleUtils.formatSecondsAdaptive(currentPosition / 1000));
                    // Percentage of the track played, e.g. 45000 ms of 180000 ms gives 25.
                    progressBar.setProgress((int) ((float)currentPosition/duration*100));
                    sendEmptyMessageDelayed(0, 1000);//延迟1s再发送消息
                    break;
                case 2://停止时刷新
                    if(mediaPlayer!=null){
                        currentPosition=mediaPlayer.getCurrentPosition();
                    }
                    elapsedText.setText(TextStyleUtils.formatSecondsAdaptive(currentPosition / 1000));
                    progressBar.setProgress((int) ((float)currentPosition/duration*100));
                    break;
            }
        }
    };

    public AudioPlayer(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AudioPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AudioPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Called from every constructor and from setLayout, so the views, the MediaPlayer and all
     * listeners are recreated together. bindListeners must run after resetMediaPlayer because the
     * player listeners are attached to the new instance.
     */
    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(layoutResId, this, true);
        titleView = rootView.findViewById(R.id.tvTitle);
        elapsedText = rootView.findViewById(R.id.tvCurrentTime);
        durationText = rootView.findViewById(R.id.tvTotalTime);
        progressBar = rootView.findViewById(R.id.sbProgress);
        rewindButton = rootView.findViewById(R.id.rewindBtn);
        forwardButton = rootView.findViewById(R.id.forwardBtn);
        playButton = rootView.findViewById(R.id.playBtnIv);
        closeButton = rootView.findViewById(R.id.ivClose);
        rootView.setBackgroundResource(R.drawable.white_bg);
        //准备音频
        resetMediaPlayer();
        bindListeners();
    }

    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Inflates the given layout into this view, rebinds the view fields and replaces the
     * MediaPlayer, so any audio must be loaded again with setAccessory.
     */
    public void setLayout(int layout) {
        layoutResId = layout;
        initViews();

        invalidate();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //向前15s
                if (duration - currentPosition >= 15000) {
                    seekTo(currentPosition + 15000);
                } else {
                    seekTo(duration);
                }
            }
        });

        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //向后15s
                if (currentPosition >= 15000) {
                    seekTo(currentPosition - 15000);

                } else {

                    seekTo(0);
                }
            }
        });


        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state mirrors playback. From position 0 it seeks first and
                // the seek-complete listener starts playback; from any other position it resumes
                // directly.
                if (playButton.isSelected()) {
                    pausePlayback();
                } else if (currentPosition == 0) {
                    seekTo(currentPosition);
                } else {
                    startPlayback();
                }
            }
        });
        //播放器初始化完成事件
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs after prepareAsync. The play button stays hidden until now, so it cannot be
                // pressed on an unprepared player.
                currentPosition = 0;
                duration = mediaPlayer.getDuration();
                durationText.setText(TextStyleUtils.formatSecondsAdaptive(duration / 1000));
                playButton.setVisibility(VISIBLE);
            }
        });
        //播放完成事件
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                currentPosition = 0;
                if (infoCallback != null) {
                    infoCallback.callback("", 0);
                }
            }
        });
        //播放错误事件
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayback();
                if (infoCallback != null) {
                    infoCallback.callback(context.getString(R.string.audio_play_err), -1);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        //播放器定位完成事件
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Every seek, including those from the skip buttons, ends by starting playback,
                // even when the player was paused.
                startPlayback();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                if (infoCallback != null) {
                    infoCallback.callback("", 0);
                }
            }
        });

        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so the bar cannot be dragged; it only shows progress.
                return true;
            }
        });
    }

    /**
     * reset returns the player to its idle state so a new data source can be set. The time labels
     * and the bar are cleared while the new source prepares.
     */
    public void setAccessory(CarefulTask.AccessoryInfoListBean accessoryInfoListBean) {
        resetViews();
        mediaPlayer.reset();
        prepareSource(accessoryInfoListBean.getUrl());
        elapsedText.setText("00:00");
        durationText.setText("00:00");
        progressBar.setProgress(0);
        titleView.setText(accessoryInfoListBean.getName());

    }

    /**
     * 播放器重置
     */
    private void resetViews() {
        playButton.setVisibility(GONE);
        if (playing) {
            stopPlayback();
        }
    }

    /**
     * 资源准备
     *
     * @param url
     */
    private void prepareSource(String url) {
        try {
            // Paths under the app's audio directory are read from disk through a file descriptor;
            // everything else is treated as a remote URL. A missing local file shows a toast and
            // returns before prepareAsync, so the play button stays hidden.
            if (url.contains(DirManager.INSTANCE.getAudioPath())) {//本地文件
                File file = new File(url);
                if (!file.exists()) {
                    ToastUtils.showResToast(R.string.audio_url_err);
                    return;
                }
                FileInputStream fis = new FileInputStream(file);
                mediaPlayer.setDataSource(fis.getFD());

            } else {//httpUrl
                Map<String, String> headers = new HashMap<>();
                // Sends the URL itself as the referer header of the request.
                headers.put("referer", url);
                mediaPlayer.setDataSource(context, Uri.parse(url), headers);
            }

            // Asynchronous: the prepared listener later sets duration and shows the play button.
            // An IOException from setDataSource is only printed.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 停止播放
     */
    public void stopPlayback() {
        playing = false;
        playButton.setImageResource(R.mipmap.audio_play);
        playButton.setSelected(false);
        mediaPlayer.stop();

        // Stops the periodic refresh and schedules one final refresh 500 ms later, so the labels
        // show the position where playback ended.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(2, 500);

    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        playing = true;
        playButton.setSelected(true);
        playButton.setImageResource(R.mipmap.audio_pause);
        mediaPlayer.start();
        // First refresh comes a second from now; the handler then reschedules itself.
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        playing = false;
        playButton.setSelected(false);
        playButton.setImageResource(R.mipmap.audio_play);
        mediaPlayer.pause();
        // Removing the pending refresh freezes the elapsed time at the pause point; startPlayback
        // schedules it again.
        progressHandler.removeMessages(0);
    }

    /**
     * 定位
     *
     * @param time
     */
    private void seekTo(long time) {
        // Cancels the periodic refresh; the seek-complete listener then calls startPlayback, which
        // schedules it again.
        mediaPlayer.seekTo((int) time);
        progressHandler.removeMessages(0);
    }

    /**
     * 释放
     */
    public void release() {

        // Stops refreshing and frees the native player, leaving the field null.
        playing = false;
        progressHandler.removeMessages(0);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    public void setBackGround(int background) {
        setBackgroundResource(background);
    }

    public void setOnInfo(InfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    /**
     * Reports the end or failure of playback to the host; infoCallback describes what each type
     * value means.
     */
    public interface InfoCallback {
        void callback(String msg, int type);
    }

    public boolean isPlaying() {
        return playing;
    }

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
