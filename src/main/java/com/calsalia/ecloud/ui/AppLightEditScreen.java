/*
 * Screen that accepts the complete AppModel list through setWholeAppLightList.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.AppModel;

import java.util.ArrayList;

public interface AppLightEditScreen extends Screen {

    void setWholeAppLightList(ArrayList<AppModel> mAppLight);
}
