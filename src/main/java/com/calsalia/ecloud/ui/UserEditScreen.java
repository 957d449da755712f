/*
 * Profile editing screen filled by one setter per field: department, position, sex, album as a
 * resource or a Bitmap, user code, name, email, several phone numbers and sign.
 */
package com.calsalia.ecloud.ui;

import android.graphics.Bitmap;

public interface UserEditScreen extends Screen {

    void setDept(String dept);

    void setPosition(String position);

    void setSex(int sex);

    void setAlbumRes(int attAlbum);

    void setAlbum(Bitmap bitmap);

    void setUserCode(String comment);

    void setUserName(String name);

    void setEmail(String email);

    void setTel(String tel);

    void setPhone(String phone);

    void setHomeTel(String homeTel);

    void setSign(String sign);

    void setEmeTel(String emeTel);
}
