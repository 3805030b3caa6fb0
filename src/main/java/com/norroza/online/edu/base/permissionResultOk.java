/*
 * Callback that CheckPermissionsActivity implements and calls once its permissions are available.
 */
package com.norroza.online.edu.base;

interface permissionResultOk {
    void permissionOk();
}
