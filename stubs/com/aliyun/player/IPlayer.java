// Stand-in for the Aliyun player SDK's IPlayer (host SDK, cannot run here): player states, modes, listener interfaces and controls.
package com.aliyun.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;

public interface IPlayer {
    int unknow = -1;
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum SeekMode { Accurate, Inaccurate }

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    enum RotateMode { ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270 }

    enum MirrorMode { MIRROR_MODE_NONE, MIRROR_MODE_HORIZONTAL, MIRROR_MODE_VERTICAL }

    interface OnPreparedListener { void onPrepared(); }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnStateChangedListener { void onStateChanged(int newState); }

    interface OnInfoListener { void onInfo(InfoBean infoBean); }

    interface OnTrackChangedListener {
        void onChangedSuccess(TrackInfo trackInfo);

        void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo);
    }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    interface OnVideoRenderedListener { void onVideoRendered(long timeMs, long pts); }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnSeiDataListener { void onSeiData(int type, byte[] data); }

    interface OnSnapShotListener { void onSnapShot(Bitmap bm, int with, int height); }

    interface OnRenderingStartListener { void onRenderingStart(); }

    interface OnSubtitleDisplayListener {
        void onSubtitleExtAdded(int trackIndex, String url);

        void onSubtitleShow(int trackIndex, long id, String data);

        void onSubtitleHide(int trackIndex, long id);
    }

    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }

    void prepare();
    void start();
    void pause();
    void stop();
    void release();
    void reload();
    void redraw();
    void surfaceChanged();
    void setDisplay(SurfaceHolder holder);
    void setSurface(Surface surface);
    void seekTo(long position);
    void seekTo(long position, SeekMode seekMode);
    long getDuration();
    boolean isAutoPlay();
    void setAutoPlay(boolean autoPlay);
    boolean isMute();
    void setMute(boolean mute);
    float getVolume();
    void setVolume(float volume);
    void setSpeed(float speed);
    boolean isLoop();
    void setLoop(boolean loop);
    void snapshot();
    void selectTrack(int index);
    void selectTrack(int index, boolean accurate);
    TrackInfo currentTrack(int ordinal);
    TrackInfo currentTrack(TrackInfo.Type type);
    MediaInfo getMediaInfo();
    PlayerConfig getConfig();
    void setConfig(PlayerConfig config);
    void setCacheConfig(CacheConfig config);
    ScaleMode getScaleMode();
    void setScaleMode(ScaleMode mode);
    RotateMode getRotateMode();
    void setRotateMode(RotateMode mode);
    MirrorMode getMirrorMode();
    void setMirrorMode(MirrorMode mode);
    void enableHardwareDecoder(boolean enable);

    void setOnPreparedListener(OnPreparedListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnStateChangedListener(OnStateChangedListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnTrackChangedListener(OnTrackChangedListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnVideoRenderedListener(OnVideoRenderedListener l);
    void setOnLoadingStatusListener(OnLoadingStatusListener l);
    void setOnSeiDataListener(OnSeiDataListener l);
    void setOnSnapShotListener(OnSnapShotListener l);
    void setOnRenderingStartListener(OnRenderingStartListener l);
    void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
}
