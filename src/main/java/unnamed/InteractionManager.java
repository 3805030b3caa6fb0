/*
 * Keeps a single DPS engine and the interaction module of the current user. init creates,
 * configures and starts the engine once; getModule only works after that, since before it the
 * callback gets "engine is null". getModule builds or reuses a module for a user ID, and
 * getRoomService and getMessageService read from that module and attach listeners that only log
 * notifications. configureSettings loads the storage path, app keys, device info, server addresses
 * and a token callback into the engine's setting service before the engine is stored, registered
 * and started.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.dingpaas.base.DPSAuthTokenExpiredReason;
import com.alibaba.dingpaas.base.DPSAuthTokenGotCallback;
import com.alibaba.dingpaas.base.DPSEngineStartListener;
import com.alibaba.dingpaas.base.DPSEnvType;
import com.alibaba.dingpaas.base.DPSError;
import com.alibaba.dingpaas.base.DPSLogHandler;
import com.alibaba.dingpaas.base.DPSLogLevel;
import com.alibaba.dingpaas.base.DPSMediaHost;
import com.alibaba.dingpaas.base.DPSMediaHostType;
import com.alibaba.dingpaas.base.DPSModuleInfo;
import com.alibaba.dingpaas.base.DPSPubAuthTokenCallback;
import com.alibaba.dingpaas.base.DPSPubEngine;
import com.alibaba.dingpaas.base.DPSPubManager;
import com.alibaba.dingpaas.base.DPSPubManagerCreateListener;
import com.alibaba.dingpaas.base.DPSPubSettingService;
import com.alibaba.dingpaas.base.DPSUserId;
import com.alibaba.dingpaas.interaction.InteractionCommentNtf;
import com.alibaba.dingpaas.interaction.InteractionCustomMsgNtf;
import com.alibaba.dingpaas.interaction.InteractionLikesNtf;
import com.alibaba.dingpaas.interaction.InteractionMessageNotificationListener;
import com.alibaba.dingpaas.interaction.InteractionMessageServiceInterface;
import com.alibaba.dingpaas.interaction.InteractionModule;
import com.alibaba.dingpaas.interaction.InteractionRoomNoticeNtf;
import com.alibaba.dingpaas.interaction.InteractionRoomNotificationListener;
import com.alibaba.dingpaas.interaction.InteractionRoomServiceInterface;
import com.alibaba.dingpaas.interaction.InteractionRoomViewerCountNtf;
import com.dingtalk.gaea.R;
import com.norroza.online.edu.widget.aliyun.libs.InteractionConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Interaction manager to create interaction service.
 */
public class InteractionManager {

    /**
     * Zero-length array used only as the monitor for getInstance's creation block.
     */
    private static final byte[] LOCK = new byte[0];
    private static InteractionManager instance;

    /**
     * Null until init succeeds; once set, later init calls skip creating an engine.
     */
    private DPSPubEngine engine;
    /**
     * Reassigned in every createManager success callback, so it holds the module for whichever
     * user was requested last.
     */
    private InteractionModule module;

    /**
     * Get interaction manager.
     *
     * @return interaction manager
     */
    public static InteractionManager getInstance() {
        // The check outside the lock avoids synchronizing once the instance exists; the check
        // inside stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new InteractionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private InteractionManager() { }

    /**
     * Init interaction engine.
     * @param context          context
     * @param config           interaction configuration
     * @param startListener    engine start listener.
     */
    public void init(@NonNull Context context,
                     @NonNull InteractionConfig config,
                     DPSEngineStartListener startListener) {
        // A repeated init reports success at once and ignores the new context and config; settings
        // only take effect on the first call.
        if (engine != null) {
            startListener.onSuccess();
            return;
        }
        DPSPubEngine created = DPSPubEngine.createDPSEngine();
        // The log handler is set through a static method at debug level and sends SDK messages to
        // logcat under one tag.
        DPSPubEngine.setLogHandler(DPSLogLevel.DPS_LOG_LEVEL_DEBUG, new DPSLogHandler() {
            @Override
            public void onLog(DPSLogLevel level, String message) {
                switch (level) {
                    case DPS_LOG_LEVEL_DEBUG:
                        Log.d("InteractionManager", message);
                        break;
                    case DPS_LOG_LEVEL_INFO:
                        Log.i("InteractionManager", message);
                        break;
                    case DPS_LOG_LEVEL_WARNING:
                        Log.w("InteractionManager", message);
                        break;
                    // Any level other than debug, info or warning is logged as an error.
                    default:
                        Log.e("InteractionManager", message);
                        break;
                }
            }
        });
        // Settings go onto the new engine before it is stored, so if configureSettings throws,
        // engine stays null and a later init starts over.
        configureSettings(context, created.getSettingService(), config);
        engine = created;
        DPSModuleInfo moduleInfo = InteractionModule.getModuleInfo();
        engine.registerModule(moduleInfo);
        // startListener receives the outcome of starting the engine after the interaction module
        // has been registered.
        engine.start(startListener);
    }

    /**
     * Get interaction module.
     * @param userId          user ID
     * @param callback        receives the interaction module or an error message
     */
    public void getModule(String userId, @NonNull final ResultCallback<InteractionModule, String> callback) {
        if (engine == null) {
            callback.onFailure("engine is null");
            return;
        }
        // If no module exists yet, or the cached one belongs to a different user, a new manager is
        // created; the same uid, compared null-safely by TextUtils.equals, returns the cached
        // module right away. For example, with "u1" cached, a call for "u2" goes to
        // createManager("u2").
        if (module == null) {
            createManager(userId, callback);
        } else if (TextUtils.equals(module.getUid(), userId)) {
            callback.onSuccess(module);
        } else {
            createManager(userId, callback);
        }
    }

    /**
     * Asks the engine for a manager for uid, then, in its success callback, looks up that user's
     * InteractionModule and caches it before calling back.
     */
    private void createManager(final String uid, @NonNull final ResultCallback<InteractionModule, String> callback) {
        engine.createDPSManager(uid, new DPSPubManagerCreateListener() {
            @Override
            public void onSuccess(DPSPubManager pubManager) {
                // The assignment comes before the null check, so a null lookup also replaces the
                // previously cached module and getUid then returns null.
                module = InteractionModule.getInteractionManager(uid);
                if (null == module ) {
                    callback.onFailure("Create manager failure.");
                    return;
                } else {
                    callback.onSuccess(module);
                }
            }

            @Override
            public void onFailure(DPSError error) {
                // Engine errors reach the caller as the string form of the DPSError.
                callback.onFailure(error.toString());
            }
        });
    }

    /**
     * Get current interaction owner uid.
     * @return uid
     */
    @Nullable
    public String getUid() {
        // Null until getModule has cached a module.
        if (module != null) {
            return module.getUid();
        }
        return null;
    }

    /**
     * Get room service.
     * @return room service
     */
    @Nullable
    public InteractionRoomServiceInterface getRoomService() {
        if (module != null) {
            InteractionRoomServiceInterface service = module.getRoomService();
            // Each call sets a new listener on the service, and it only logs viewer counts and
            // notices.
            if (service != null)
                service.setListener(new InteractionRoomNotificationListener() {
                    @Override
                    public void onViewersCountNtf(DPSUserId userId, String longLinkUrl, InteractionRoomViewerCountNtf notification) {
                        LogUtil.info("房间数量发生变化: " + notification.onlineCount);
                    }

                    @Override
                    public void onRoomNoticeNtf(DPSUserId userId, String longLinkUrl, InteractionRoomNoticeNtf notification) {
                        LogUtil.info("房间公告发生变化: " + notification.notice);
                    }
                });
            // When the module has no room service, this returns null and no listener is set.
            return service;
        }
        return null;
    }

    /**
     * Get message service.
     * @return message service
     */
    @Nullable
    public InteractionMessageServiceInterface getMessageService() {
        if (module != null) {
            InteractionMessageServiceInterface service = module.getMessageService();
            // Each call sets a new listener, and it only logs comments, like counts and custom
            // message bodies.
            if (service != null)
                service.setListener(new InteractionMessageNotificationListener() {
                    @Override
                    public void onCommentNtf(DPSUserId userId, String s, InteractionCommentNtf interactionCommentNtf) {
                        LogUtil.info("接收评论: " + interactionCommentNtf.nick + ": " + interactionCommentNtf.content);
                    }

                    @Override
                    public void onLikesCountNtf(DPSUserId userId, String s, InteractionLikesNtf interactionLikesNtf) {
                        LogUtil.info("接收点赞数: " + interactionLikesNtf.likeCount);
                    }

                    @Override
                    public void onCustomMessageNtf(DPSUserId userId, String s, InteractionCustomMsgNtf interactionCustomMsgNtf) {
                        LogUtil.info("接收自定义消息: " + interactionCustomMsgNtf.body);
                    }
                });
            return service;
        }
        return null;
    }

    /**
     * Runs once from init; it throws a RuntimeException when the external cache directory is
     * unavailable, which aborts init.
     */
    private void configureSettings(Context context, DPSPubSettingService settings, InteractionConfig config) {
        File file = context.getExternalCacheDir();
        if (file == null) {
            throw new RuntimeException("Access external cache dir failure.");
        }
        /**
         * The local data path where the SDK saves its database and related data.
         */
        String dataPath = file.getPath() + "/uid";
        settings.setDataPath(dataPath);

        file = new File(dataPath);
        if (!file.exists()) {
            file.mkdir();
        }

        /**
         * Backend environment.
         */
        settings.setEnvType(DPSEnvType.ENV_TYPE_PRE_RELEASE);

        /**
         * App key and app ID.
         */
        settings.setAppKey(config.appKey);
        settings.setAppID(config.appId);

        /**
         * App context, device and system information.
         */
        settings.setAppName(context.getResources().getString(R.string.app_name));
        settings.setAppVersion("4.3.10");
        // The device ID is ANDROID_ID; the device type is the brand, and the locale is only the
        // language code, such as "en" without a region.
        settings.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        settings.setDeviceName(Build.MODEL);
        settings.setDeviceType(Build.BRAND);
        settings.setDeviceLocale(Locale.getDefault().getLanguage());
        settings.setOSName("Android");
        settings.setOSVersion(Build.VERSION.RELEASE);

        // The long-link and file-upload addresses come straight from InteractionConfig.
        settings.setLonglinkServerAddress(config.longLinkUrl);
        settings.setFileUploadServerAddress(config.fileUploadUrl);

        ArrayList<DPSMediaHost> mediaHosts = new ArrayList<>();
        // The media host list holds a single auth-type entry built from config.mediaHost.
        mediaHosts.add(new DPSMediaHost(DPSMediaHostType.MEDIA_HOST_TYPE_AUTH, config.mediaHost));
        settings.setMediaHost(mediaHosts);
        settings.setFileUploadServerAddress(config.fileUploadUrl);
        // SSL certificate verification stays on.
        settings.setDisableSslVerify(false);

        // When the SDK needs a token for a uid, it calls back here; AuthTokenHelper gets the
        // context passed to init plus the SDK's got-callback, and the expiry reason is not used.
        // The callback keeps that context for as long as the engine holds it.
        settings.setAuthTokenCallback(new DPSPubAuthTokenCallback() {
            @Override
            public void onCallback(String uid, DPSAuthTokenGotCallback authTokenGotCallback, DPSAuthTokenExpiredReason authTokenExpiredReason) {
                AuthTokenHelper.handleAuthToken(context, uid, authTokenGotCallback);
            }
        });
    }
}
