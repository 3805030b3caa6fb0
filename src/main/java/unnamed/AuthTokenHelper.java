package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.dingpaas.base.DPSAuthToken;
import com.alibaba.dingpaas.base.DPSAuthTokenGotCallback;
import com.alibaba.dingpaas.interaction.InteractionModule;
import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.http.BaseResp;
import com.norroza.online.edu.http.NetCallBack;
import com.norroza.online.edu.http.OkHttpUtil;

import org.json.JSONObject;

/**
 * describe : 直播聊天室账号：登录、登出，以及为 SDK 获取登录 token
 */
public class AuthTokenHelper {

    /**
     * Signs uid in to the live-chat service: succeeds once the interaction module of uid is ready
     * (InteractionManager creates it on first use), otherwise reports the engine's error.
     */
    public static void login(String uid, final ResultCallback<Void, String> callback) {
        InteractionManager.getInstance().getModule(uid, new ResultCallback<InteractionModule, String>() {
            @Override
            public void onSuccess(InteractionModule result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Signs uid out: succeeds when uid is the account the chat service is bound to.
     */
    public static void logout(String uid, ResultCallback<Void, String> callback) {
        String current = InteractionManager.getInstance().getUid();
        if (current != null && current.equals(uid)) {
            callback.onSuccess(null);
        } else {
            callback.onFailure("uid " + uid + " is not signed in");
        }
    }

    /**
     * Asked by the SDK for a token of uid: the app server issues it for the chat app key and this
     * device (ChatConfig.chatRoomTokenUrl), and the access/refresh token pair is handed back to
     * the SDK; a failed request is reported with the server's code and message.
     */
    public static void handleAuthToken(Context context, String uid, final DPSAuthTokenGotCallback callback) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = String.format(ChatConfig.chatRoomTokenUrl, ChatConfig.userToken, deviceId, uid);
        String token = MyApplication.Companion.getInstance() == null ? "" : MyApplication.Companion.getInstance().getToken();
        OkHttpUtil.getInstance().requestAsyncGet(url, "AuthTokenHelper", new NetCallBack() {
            @Override
            public void OnSuccess(BaseResp resp) {
                try {
                    JSONObject json = new JSONObject(resp.getData());
                    callback.onSuccess(new DPSAuthToken(json.optString("accessToken"), json.optString("refreshToken")));
                } catch (Exception e) {
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void OnFailed(String e, int code) {
                callback.onFailure(code, e);
            }
        }, token == null ? "" : token);
    }
}
