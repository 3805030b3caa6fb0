/*
 * A playback widget that loads one audio attachment into an Android MediaPlayer and drives a
 * title, play/stop/±15-second buttons and a display-only seek bar. loadAccessory resets the player
 * and UI, and setSource then prepares local files through a file descriptor or remote URLs through
 * a URI. onPrepared reads the duration and reveals the play button. Every completed seek resumes
 * playback through onSeekComplete, and progressHandler refreshes the time and bar once a second
 * while playing. Stop, natural completion and errors all run stopPlayback and report to the
 * optional PlayCallback, with status 0 for stop or end and -1 for failure.
 */
package com.norroza.online.edu.widget.audio;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
 * 播放器
 */
public class CarefulPlayer extends RelativeLayout {
    /**
     * 多媒体对象
     */
    private MediaPlayer mediaPlayer;
    /**
     * 布局文件
     */
    private int layoutId = R.layout.mediaplayer_layout;

    /**
     * 是否播放中
     */
    private boolean playing = false;

    /**
     * 当前播放位置
     */
    private long currentPosition = 0;

    /**
     * 文件播放总长(毫秒)
     */
    private long duration = 0;

    /**
     * 操作区视图
     */
    private RelativeLayout playLayout;

    /**
     * 标题视图
     */
    private TextView titleView;


    /**
     * 拖动条View
     */
    private SeekBar progressBar;

    /**
     * 当前时间视图
     */
    private TextView currentTimeView;

    /**
     * 总的播放时长
     */
    private TextView durationView;

    /**
     * 开始Button，播放Button
     */
    private ImageView playButton;

    /**
     * 停止Button
     */
    private ImageView stopButton;

    /**
     * 后退Button
     */
    private ImageView rewindButton;

    /**
     * 前进Button
     */
    private ImageView forwardButton;
    /**
     * 结束或出错时的回调
     */
    private PlayCallback infoCallback;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view. Message 0 is
     * a self-reposting one-second ticker used while playing, and message 2 is a single refresh
     * posted after a stop.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mediaPlayer != null) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                    }
                    currentTimeView.setText(TextStyleUtils.formatSecondsAdaptive(currentPosition / 1000));
                    // The percentage is position over duration: 30000 ms of 120000 ms gives 0.25 ×
                    // 100 = 25.
                    progressBar.setProgress((int) (currentPosition / (float) duration * 100));
                    // Reposting itself keeps the tick going. pausePlayback, stopPlayback, seekTo
                    // and release end the loop by removing message 0.
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                // Posted once by stopPlayback 500 ms after stopping; it does not repost, so the
                // display settles on the final position.
                case 2:
                    //停止后刷新进度
                    if (mediaPlayer != null) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                    }
                    currentTimeView.setText(TextStyleUtils.formatSecondsAdaptive(currentPosition / 1000));
                    progressBar.setProgress((int) (currentPosition / (float) duration * 100));
                    break;
            }
        }
    };
    /**
     * Kept for inflating the layout, reading string resources and opening remote data sources.
     */
    private android.content.Context context;

    public CarefulPlayer(android.content.Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CarefulPlayer(android.content.Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CarefulPlayer(android.content.Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // With attachToRoot true, inflate returns the root, so mediaPlayerLayout is this
        // CarefulPlayer and the lookups search its new children.
        View mediaPlayerLayout = LayoutInflater.from(context).inflate(layoutId, this, true);
        playLayout = mediaPlayerLayout.findViewById(R.id.rlPlay);
        titleView = mediaPlayerLayout.findViewById(R.id.tvTitle);
        currentTimeView = mediaPlayerLayout.findViewById(R.id.tvCurrentTime);
        durationView = mediaPlayerLayout.findViewById(R.id.tvDuration);
        progressBar = mediaPlayerLayout.findViewById(R.id.sbProgress);
        rewindButton = mediaPlayerLayout.findViewById(R.id.ibRewind);
        forwardButton = mediaPlayerLayout.findViewById(R.id.ibForward);
        playButton = mediaPlayerLayout.findViewById(R.id.ivPlay);
        stopButton = mediaPlayerLayout.findViewById(R.id.ivStop);

        // Because the inflated view is this widget, the background lands on the player itself;
        // setBackGround can replace it later.
        mediaPlayerLayout.setBackgroundResource(R.drawable.white_bg);
        recreatePlayer();
        bindListeners();
    }

    /**
     * Any earlier player is released before it is replaced, so a rebuild through setLayout frees
     * the old native player.
     */
    private void recreatePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
    }

    /**
     * 设置布局
     *
     * @param layout 布局资源id
     */
    public void setLayout(int layout) {
        layoutId = layout;
        // Replaces the current layout with the new one and creates a new MediaPlayer, releasing
        // the previous one, then binds all listeners again.
        removeAllViews();
        initViews();
        this.invalidate();
    }


    /**
     * This must run after recreatePlayer, because the MediaPlayer listeners attach to whatever
     * player is current at that moment.
     */
    private void bindListeners() {
        //快进
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward is clamped at the end: with duration 60000 and position 50000, only
                // 10000 remain, so it seeks to 60000.
                if (duration - currentPosition >= 15000) {
                    seekTo(currentPosition + 15000);
                } else {
                    seekTo(duration);
                }
            }
        });

        //后退
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rewind is clamped at zero: at position 9000 it seeks to 0 instead of -6000.
                if (currentPosition >= 15000) {
                    seekTo(currentPosition - 15000);
                } else {
                    seekTo(0);
                }
            }
        });

        // The selected state marks "playing", so a press pauses. At position 0 the first play goes
        // through seekTo, and onSeekComplete then starts the player; later presses start directly.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playButton.isSelected()) {
                    pausePlayback();
                } else {
                    if (currentPosition == 0) {
                        seekTo(currentPosition);
                    } else {
                        startPlayback();
                    }
                }
            }
        });

        // These are registered before loadAccessory calls prepareAsync, so the first prepare and
        // seek events reach this widget.
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));

        mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));

        mediaPlayer.setOnErrorListener((MediaPlayer mp, int what, int extra) -> CarefulPlayer.this.onError(mp, what, extra));

        // Every completed seek starts playback, so forward and rewind also resume a paused player.
        mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete(mp));

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
                if (infoCallback != null) {
                    // A manual stop reports status 0, the same status as natural completion.
                    infoCallback.callback("", 0);
                }
            }
        });

        // Returning true consumes every touch, so the seek bar only shows progress and cannot be
        // dragged.
        progressBar.setOnTouchListener((view, motionEvent) -> true);

    }

    /**
     * The duration is read only here, once the player is prepared. The play button, hidden by
     * resetUi, becomes visible only now.
     */
    private void onPrepared(MediaPlayer mp) {
        currentPosition = 0;
        duration = mediaPlayer.getDuration();
        durationView.setText(TextStyleUtils.formatSecondsAdaptive(duration / 1000));
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * The position is reset to 0 so the next play press goes through the seekTo(0) path.
     */
    private void onCompletion(MediaPlayer mp) {
        stopPlayback();
        currentPosition = 0;
        if (infoCallback != null) {
            //播放完毕
            infoCallback.callback("", 0);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener. The callback gets the error text with status -1.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        if (infoCallback != null) {
            //播放失败
            infoCallback.callback(context.getString(R.string.audio_play_err), -1);
        }
        return true;
    }

    private void onSeekComplete(MediaPlayer mp) {
        startPlayback();
    }

    /**
     * 加载音频
     *
     * @param acc 音频附件
     */
    public void loadAccessory(CarefulTask.AccessoryInfoListBean acc) {
        // The order matters: resetUi hides the button and stops playback, and reset returns the
        // player to idle so setDataSource is accepted before the asynchronous prepare.
        resetUi();
        mediaPlayer.reset();
        setSource(acc.getUrl());
        currentTimeView.setText("00:00");
        durationView.setText("00:00");
        progressBar.setProgress(0);
        titleView.setText(acc.getName());
    }

    private void resetUi() {
        playButton.setVisibility(GONE);
        if (this.playing) {
            stopPlayback();
        }
    }

    /**
     * Paths containing the app's audio directory are read from disk through a file descriptor; any
     * other path is streamed with a referer header equal to the URL. If a local file is missing, a
     * toast is shown and prepare is skipped; on IOException only the stack trace is printed. In
     * both cases the play button stays hidden.
     */
    private void setSource(String path) {
        try {
            if (path.contains(DirManager.INSTANCE.getAudioPath())) {
                File file = new File(path);
                if (!file.exists()) {
                    ToastUtils.showResToast(R.string.audio_url_err);
                    return;
                }
                FileInputStream inputStream = new FileInputStream(file);
                mediaPlayer.setDataSource(inputStream.getFD());
            } else {
                Map<String, String> header = new HashMap<>();
                header.put("referer", path);
                mediaPlayer.setDataSource(context, Uri.parse(path), header);
            }
            //异步加载
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // The ticker is cancelled before the one-shot refresh is queued, so only message 2 updates
        // the display after stopping.
        this.playing = false;
        playButton.setImageResource(R.mipmap.audio_play);
        playButton.setSelected(false);
        mediaPlayer.stop();
        progressHandler.removeMessages(0);
        //停完再取一次时间;
        progressHandler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        this.playing = true;
        playButton.setSelected(true);
        playButton.setImageResource(R.mipmap.audio_pause);
        mediaPlayer.start();
        // The first tick arrives after one second; each tick then reposts itself.
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void pausePlayback() {
        this.playing = false;
        playButton.setSelected(false);
        playButton.setImageResource(R.mipmap.audio_play);
        mediaPlayer.pause();
        // Pausing keeps currentPosition, so the next play press (position not 0) resumes through
        // startPlayback without a seek.
        progressHandler.removeMessages(0);
    }

    /**
     * 进度变动
     *
     * @param position 毫秒
     */
    private void seekTo(long position) {
        //设置新的位置，跳转完成后开始播放
        mediaPlayer.seekTo((int) position);
        //取消时间任务
        progressHandler.removeMessages(0);
    }

    /**
     * 释放
     */
    public void release() {
        // This cancels the ticker and frees the native player, leaving mediaPlayer null.
        this.playing = false;
        progressHandler.removeMessages(0);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * 设置背景
     *
     * @param id 背景资源id
     */
    public void setBackGround(int id) {
        this.setBackgroundResource(id);
    }

    /**
     * The callback receives status 0 after a stop or completion, and status -1 with a message on
     * error.
     */
    public void setOnInfo(PlayCallback callback) {
        this.infoCallback = callback;
    }

    public interface PlayCallback {
        /**
         * 回调
         *
         * @param message 提示信息
         * @param status  -1播放失败，0 播放结束或停止
         */
        void callback(String message, int status);
    }

    public enum Status {
        /**
         * 空的
         */
        STATUS_NO_READY,
        /**
         * 已经准备好
         */
        STATUS_READY,
        /**
         * 开始
         */
        STATUS_START,
        /**
         * 暂停
         */
        STATUS_PAUSE,
        /**
         * 播放结束
         */
        STATUS_STOP
    }

    /**
     * 是否正在播放中
     *
     * @return true 播放中
     */
    public boolean isPlaying() {
        // This returns the flag kept by start, pause, stop and release, not a query to
        // MediaPlayer.
        return playing;
    }


}
