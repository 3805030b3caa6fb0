// Stand-in for XXPermissions' OnPermissionCallback (library not served): result of a runtime permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that were granted; all is true when every requested one was. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the permissions that were refused; never is true when one was refused for good. */
    void onDenied(List<String> permissions, boolean never);
}
