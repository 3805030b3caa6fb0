// Stand-in for the Aliyun player SDK's LiveSts (host SDK, cannot run here): a live stream address with STS credentials.
package com.aliyun.player.source;

public class LiveSts {
}
