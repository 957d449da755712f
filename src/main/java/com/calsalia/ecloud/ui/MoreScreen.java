/*
 * Screen whose only extra call sets a message sync mode given as an int.
 */
package com.calsalia.ecloud.ui;

public interface MoreScreen extends Screen {
    void setMessageSyncMode(int messageSync);
}
