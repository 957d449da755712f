/*
 * Screen given a user name, a sign and an album as a resource or a Bitmap, plus medal URLs and
 * data refreshes; callers read back its AppModel menu list.
 */
package com.calsalia.ecloud.ui;

import android.graphics.Bitmap;

import com.calsalia.ecloud.model.AppModel;

import java.util.ArrayList;

public interface MyScreen extends Screen {

    void setUserName(String userName);

    void setUserSign(String mUserSign);

    void setAlbumRes(int attAlbum);

    void setAlbum(Bitmap bitmap);


    void notifyChangeData();

    ArrayList<AppModel> getMenus();

    void refreshUserMedals(String[] mediaUrls);
}
