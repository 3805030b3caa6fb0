// Stand-in for the Aliyun player SDK's player (host SDK, cannot run here): plays UrlSource addresses with Android's
// MediaPlayer and reports states, progress and errors through the SDK's listeners. VOD ids (VidSts, VidAuth, VidMps,
// LiveSts) need Aliyun's service, so preparing one of them reports an error.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

import java.io.IOException;

class MediaAliPlayer implements AliPlayer {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String url;
    private String unsupportedSource;
    private int state = idle;
    private PlayerConfig config = new PlayerConfig();
    private final MediaInfo mediaInfo = new MediaInfo();
    private boolean autoPlay;
    private boolean loop;
    private boolean mute;
    private float volume = 1f;
    private float speed = 1f;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private RotateMode rotateMode = RotateMode.ROTATE_0;
    private MirrorMode mirrorMode = MirrorMode.MIRROR_MODE_NONE;
    private SurfaceHolder holder;
    private Surface surface;

    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnCompletionListener onCompletion;
    private OnStateChangedListener onStateChanged;
    private OnInfoListener onInfo;
    private OnTrackChangedListener onTrackChanged;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnRenderingStartListener onRenderingStart;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || state != started) return;
            if (onInfo != null) {
                InfoBean bean = new InfoBean();
                bean.setCode(InfoCode.CurrentPosition);
                bean.setExtraValue(mediaPlayer.getCurrentPosition());
                onInfo.onInfo(bean);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    MediaAliPlayer(Context context) {
    }

    private void setState(int newState) {
        state = newState;
        if (onStateChanged != null) onStateChanged.onStateChanged(newState);
        handler.removeCallbacks(progress);
        if (newState == started) handler.post(progress);
    }

    private void fail(String msg) {
        setState(error);
        if (onError != null) {
            ErrorInfo info = new ErrorInfo();
            info.setCode(ErrorCode.ERROR_UNKNOWN);
            info.setMsg(msg);
            onError.onError(info);
        }
    }

    @Override public void setDataSource(UrlSource source) { url = source == null ? null : source.getUri(); unsupportedSource = null; setState(initalized); }
    @Override public void setDataSource(VidSts source) { unsupported("VidSts"); }
    @Override public void setDataSource(VidAuth source) { unsupported("VidAuth"); }
    @Override public void setDataSource(VidMps source) { unsupported("VidMps"); }
    @Override public void setDataSource(LiveSts source) { unsupported("LiveSts"); }

    private void unsupported(String kind) {
        url = null;
        unsupportedSource = kind;
        setState(initalized);
    }

    @Override public void updateStsInfo(StsInfo info) { }
    @Override public void updateVidAuth(VidAuth vidAuth) { }
    @Override public void setOnVerifyTimeExpireCallback(OnVerifyTimeExpireCallback callback) { }

    @Override
    public void prepare() {
        releasePlayer();
        if (unsupportedSource != null) {
            fail(unsupportedSource + " sources need the Aliyun VOD service, which is not available");
            return;
        }
        if (url == null) {
            fail("no data source");
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            fail(e.getMessage());
            return;
        }
        attachDisplay();
        mediaPlayer.setLooping(loop);
        applyVolume();
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(prepared);
            if (onPrepared != null) onPrepared.onPrepared();
            if (autoPlay) start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            setState(completion);
            if (onCompletion != null) onCompletion.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete();
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(w, h);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onRenderingStart != null) onRenderingStart.onRenderingStart();
            return false;
        });
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (mediaPlayer == null || (state != prepared && state != paused && state != completion && state != started)) return;
        mediaPlayer.start();
        setState(started);
    }

    @Override
    public void pause() {
        if (mediaPlayer == null || state != started) return;
        mediaPlayer.pause();
        setState(paused);
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && (state == started || state == paused || state == prepared || state == completion)) {
            mediaPlayer.stop();
            setState(stopped);
        }
    }

    @Override
    public void release() {
        releasePlayer();
        setState(idle);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void reload() {
        prepare();
    }

    @Override public void redraw() { attachDisplay(); }
    @Override public void surfaceChanged() { attachDisplay(); }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        this.surface = null;
        attachDisplay();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        this.holder = null;
        attachDisplay();
    }

    private void attachDisplay() {
        if (mediaPlayer == null) return;
        try {
            if (holder != null) mediaPlayer.setDisplay(holder);
            else mediaPlayer.setSurface(surface);
        } catch (RuntimeException ignored) {
        }
    }

    @Override public void seekTo(long position) { seekTo(position, SeekMode.Inaccurate); }

    @Override
    public void seekTo(long position, SeekMode seekMode) {
        if (mediaPlayer == null || state < prepared || state == error) return;
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || state < prepared || state == error) return 0;
        return Math.max(0, mediaPlayer.getDuration());
    }

    @Override public boolean isAutoPlay() { return autoPlay; }
    @Override public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    @Override public boolean isMute() { return mute; }
    @Override public void setMute(boolean mute) { this.mute = mute; applyVolume(); }
    @Override public float getVolume() { return volume; }
    @Override public void setVolume(float volume) { this.volume = volume; applyVolume(); }

    private void applyVolume() {
        if (mediaPlayer == null) return;
        float v = mute ? 0f : volume;
        mediaPlayer.setVolume(v, v);
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state == started) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override public boolean isLoop() { return loop; }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
        if (mediaPlayer != null) mediaPlayer.setLooping(loop);
    }

    /** No frame grabbing here; the snapshot listener is not called. */
    @Override public void snapshot() { }

    /** A plain stream has a single track; selecting one reports it unchanged. */
    @Override
    public void selectTrack(int index) {
        selectTrack(index, false);
    }

    @Override
    public void selectTrack(int index, boolean accurate) {
        if (onTrackChanged == null) return;
        TrackInfo track = currentTrack(index);
        if (track != null) onTrackChanged.onChangedSuccess(track);
        else {
            ErrorInfo info = new ErrorInfo();
            info.setMsg("no track " + index);
            onTrackChanged.onChangedFail(null, info);
        }
    }

    @Override
    public TrackInfo currentTrack(int ordinal) {
        return ordinal >= 0 && ordinal < mediaInfo.getTrackInfos().size() ? mediaInfo.getTrackInfos().get(ordinal) : null;
    }

    @Override
    public TrackInfo currentTrack(TrackInfo.Type type) {
        for (TrackInfo t : mediaInfo.getTrackInfos()) if (t.getType() == type) return t;
        return null;
    }

    @Override public MediaInfo getMediaInfo() { return mediaInfo; }
    @Override public PlayerConfig getConfig() { return config; }
    @Override public void setConfig(PlayerConfig config) { if (config != null) this.config = config; }
    @Override public void setCacheConfig(CacheConfig config) { }
    @Override public ScaleMode getScaleMode() { return scaleMode; }
    @Override public void setScaleMode(ScaleMode mode) { scaleMode = mode; }
    @Override public RotateMode getRotateMode() { return rotateMode; }
    @Override public void setRotateMode(RotateMode mode) { rotateMode = mode; }
    @Override public MirrorMode getMirrorMode() { return mirrorMode; }
    @Override public void setMirrorMode(MirrorMode mode) { mirrorMode = mode; }
    @Override public void enableHardwareDecoder(boolean enable) { }

    @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    @Override public void setOnStateChangedListener(OnStateChangedListener l) { onStateChanged = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    @Override public void setOnTrackChangedListener(OnTrackChangedListener l) { onTrackChanged = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    @Override public void setOnVideoRenderedListener(OnVideoRenderedListener l) { }
    @Override public void setOnLoadingStatusListener(OnLoadingStatusListener l) { }
    @Override public void setOnSeiDataListener(OnSeiDataListener l) { }
    @Override public void setOnSnapShotListener(OnSnapShotListener l) { }
    @Override public void setOnRenderingStartListener(OnRenderingStartListener l) { onRenderingStart = l; }
    @Override public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l) { }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
}
