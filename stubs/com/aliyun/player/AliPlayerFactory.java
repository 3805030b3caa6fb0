// Stand-in for the Aliyun player SDK's AliPlayerFactory (host SDK, cannot run here): makes players.
package com.aliyun.player;

import android.content.Context;

public final class AliPlayerFactory {

    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new MediaAliPlayer(context);
    }
}
