// Stand-in for the Aliyun player SDK's StsInfo (host SDK, cannot run here): refreshed STS credentials.
package com.aliyun.player.source;

public class StsInfo {
}
