/*
 * Screen given DeptElement query results and user status maps, with calls to remove a frequent
 * department or a frequent contact.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.Map;

public interface OrganizationScreen extends Screen {

    void onQueryResult(ArrayList<DeptElement> list);

    void notifyUserStatus(Map resultBean);

    void removeFreqDept(DeptElement deptContact);
    void removeFreqContact(DeptElement deptContact);



}
