/*
 * Holds chat settings in static fields shared across the process: the token endpoint is read from
 * TrainLiveApi once, at class load, while the other fields start null and are left for callers to
 * assign.
 */
package unnamed;

import com.norroza.online.edu.api.TrainLiveApi;

public class ChatConfig {
    /**
     *获取聊天室 token 接口
     */
    public static final String chatRoomTokenUrl =  TrainLiveApi.INSTANCE.getGET_CHAT_ROOM_TOKEN();


    public static String userToken;
    public static String roomId; //房间id
    public static String longLinkHost; //长链 host
    public static String fileUploadUrl; // 文件上传地址
    public static final String longLinkUrl = "lws://lws-short-cloud-impaas.dingtalk.com:443"; // 默认的长链地址
}
