// Stand-in for GSYVideoPlayer's SystemPlayerManager (library not served): playback through Android's own media player.
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager implements IPlayerManager {
}
