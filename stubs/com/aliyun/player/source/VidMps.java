// Stand-in for the Aliyun player SDK's VidMps (host SDK, cannot run here): an MPS media id with credentials.
package com.aliyun.player.source;

public class VidMps {
}
