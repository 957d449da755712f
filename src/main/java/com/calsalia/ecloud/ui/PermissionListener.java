/*
 * Callback pair that reports which non-null permission strings were granted and which were denied.
 */
package com.calsalia.ecloud.ui;

import android.support.annotation.NonNull;

public interface PermissionListener {

    void permissionGranted(@NonNull String[] strings);

    void permissionDenied(@NonNull String[] strings);
}
