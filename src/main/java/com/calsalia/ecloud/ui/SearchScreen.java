/*
 * Screen showing ContactSearchModel query results and applying user status updates passed as a
 * Map.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ContactSearchModel;

import java.util.ArrayList;
import java.util.Map;

public interface SearchScreen extends Screen {

    void refreshQueryResult(ArrayList<ContactSearchModel> mSearchList);

    void notifyUserStatus(Map resultBean);
}
