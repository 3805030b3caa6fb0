// Stand-in for Xiaomi MiPush's LoggerInterface (push SDK, cannot run here): where the SDK would send its log lines.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);

    void setTag(String tag);
}
