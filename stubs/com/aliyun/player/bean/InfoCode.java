// Stand-in for the Aliyun player SDK's InfoCode (host SDK, cannot run here): kinds of player information events.
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown, LoopingStart, BufferedPosition, CurrentPosition, AutoPlayStart, SwitchToSoftwareVideoDecoder
}
