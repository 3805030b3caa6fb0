// Stand-in for Xiaomi MiPush's MiPushClient (push SDK, cannot run here): registration and alias calls are kept in
// memory only; no push service is reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MiPushClient {

    private static String sRegId = "";
    private static boolean sEnabled;
    private static final Set<String> sAliases = new LinkedHashSet<>();

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        sEnabled = true;
    }

    public static void unregisterPush(Context context) {
        sEnabled = false;
        sRegId = "";
        sAliases.clear();
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    public static void enablePush(Context context) {
        sEnabled = true;
    }

    public static void setAlias(Context context, String alias, String category) {
        sAliases.add(alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sAliases.remove(alias);
    }

    public static void clearNotification(Context context) {
    }

    public static void clearLocalNotificationType(Context context) {
    }
}
