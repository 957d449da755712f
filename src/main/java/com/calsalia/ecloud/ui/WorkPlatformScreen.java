/*
 * Screen, generic in T, told to refresh its banner or its data.
 */
package com.calsalia.ecloud.ui;

public interface WorkPlatformScreen<T> extends Screen {

    void refreshBanner();

    void notifyChangeData();

}
