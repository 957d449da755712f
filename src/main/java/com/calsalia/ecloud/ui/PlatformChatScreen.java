/*
 * Screen given a title, and given a PlatformChat whenever its data changes.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.ec.model.PlatformChat;

public interface PlatformChatScreen extends Screen{

    public void setTitle(String title);

    void notifyDataChanged(PlatformChat chat);
}
