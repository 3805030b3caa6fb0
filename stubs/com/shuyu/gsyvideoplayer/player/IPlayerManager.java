// Stand-in for GSYVideoPlayer's IPlayerManager (library not served): marks the classes that can play for the player views.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
