/*
 * Callback passed to FragmentListener.requestPermissions and signalled through
 * permissionRequestComplete.
 */
package co.uk.brironor.mobileapp.ui.custom;

public interface PermissionListener {
    void permissionRequestComplete();
}
