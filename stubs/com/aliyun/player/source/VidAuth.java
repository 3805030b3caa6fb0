// Stand-in for the Aliyun player SDK's VidAuth (host SDK, cannot run here): a VOD video id with a play-auth token.
package com.aliyun.player.source;

public class VidAuth {
}
