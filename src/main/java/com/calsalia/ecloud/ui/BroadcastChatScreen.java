/*
 * Screen with one extra callback, notifyChangeData, for changed data.
 */
package com.calsalia.ecloud.ui;

public interface BroadcastChatScreen extends Screen{

    void notifyChangeData();
}
