// Stand-in for the DingTalk PaaS SDK's resource class com.dingtalk.gaea.R (SDK not served): its app_name is the
// app's own string, as after a resource merge.
package com.dingtalk.gaea;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = com.norroza.online.edu.R.string.app_name;

        private string() {
        }
    }
}
