/*
 * Screen given a loaded ChatContentModel list, with an index and an original top height, through
 * loadComplete.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatContentModel;

import java.util.ArrayList;

public interface ChatContentScreen extends Screen {

    void loadComplete(int index, int oriTopHeight, ArrayList<ChatContentModel> list);

}
