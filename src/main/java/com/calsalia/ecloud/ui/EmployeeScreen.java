/*
 * Screen filled field by field through setters for department, position, sex, album, contact
 * details and sign. It also takes medal refreshes, favorite changes, a robot check, and calls that
 * hide buttons or hide user info by type.
 */
package com.calsalia.ecloud.ui;

import android.graphics.Bitmap;

public interface EmployeeScreen extends Screen {


    void setDept(String dept);

    void setPosition(String position);

    void setSex(int sex);

    void setAlbumRes(int attAlbum);

    void setAlbum(Bitmap bitmap);

    void setUserCode(String comment);

    void setUserName(String name);

    void setEmail(String emailAddress);

    void setPhone(String phone);

    void setFax(String fax);

    void SetAddress(String address);

    void setTel(String tel);

    void refreshUserMedals(String[] mediaUrls, String medalInfo);

    void changeFavorite(boolean set);

    void checkForRobot();

    void setSign(String sign);

    void setFavorite(boolean isFavorite);

    void hiddenButton();

    void hiddenUserInfo(int type);
}
