/*
 * Wraps android.util.Log so that debug and info output appears only when the static debug flag is
 * set. Errors always print unless they contain "res=" or "req=", in which case they follow the
 * same flag. Overloads without a tag use the calling class's simple name.
 */
package unnamed;

import android.util.Log;

public class LogUtil {

    public static boolean debug=false;//日志关闭

    public static boolean verbose=false;
    //组装tag
    private static String getCallerClassName() {
        // Index 0 is this method and index 1 is the LogUtil method, so index 2 is the caller. For
        // example, a.b.MainActivity becomes MainActivity.
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        String callerClazzName = stackTraceElements[2].getClassName();
        return callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1, callerClazzName.length());
    }

    public static void debug(String tag, String text) {
        if (LogUtil.debug) {
            Log.d(tag, text);
        }
    }

    public static void error(String tag, String text) {
        // For example, with debug false, "req=login" is dropped while "timeout" is printed.
        if (text.contains("res=") || text.contains("req=")) {
            if (LogUtil.debug) {
                Log.e(tag, text);
            }
        } else {
            Log.e(tag, text);
        }
    }

    public static void debug(String text) {
        if (LogUtil.debug) {
            Log.d(getCallerClassName(), text);
        }
    }

    public static void info(String text) {
        if (LogUtil.debug) {
            Log.i(getCallerClassName(), text);
        }
    }

    public static void error(String text) {
        if (text.contains("res=") || text.contains("req=")) {
            if (LogUtil.debug) {
                Log.e(getCallerClassName(), text);
            }
        } else {
            Log.e(getCallerClassName(), text);
        }
    }

    public static void info(String tag, String text) {
        if (LogUtil.debug) {
            Log.i(tag,text);
        }
    }


}
