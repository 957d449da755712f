/*
 * Screen told to refresh its data or to apply a user status Map.
 */
package com.calsalia.ecloud.ui;

import java.util.Map;

public interface ContactScreen extends Screen {


    void notifyDataSetChanged();

    void notifyUserStatus(Map resultBean);

}
