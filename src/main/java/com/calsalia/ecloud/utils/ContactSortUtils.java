/*
 * Reorders contact lists in place. Elements of type 1 get their login status from ECloudApp, are
 * grouped by presence and moved ahead of all other elements, which keep their relative order.
 * popRobotContact lifts robot users to the top in the order of the app's robot list.
 */
package com.calsalia.ecloud.utils;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.model.RobotUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ContactSortUtils {


	/**
	 * The final order is online, then those whose online type is 2, then offline (login type 0),
	 * then everything else; each group keeps its incoming order, and setStatus is applied as a
	 * side effect.
	 */
	public static void sortContact(ArrayList<DeptElement> elementList) {
		ArrayList<DeptElement> onLineList = new ArrayList<>();
		ArrayList<DeptElement> offLineList = new ArrayList<>();
		ArrayList<DeptElement> leaveList = new ArrayList<>();
		Collator.getInstance();
		for(DeptElement e : elementList) {
			if(e.getElementType() == 1) {
				 int statustype = ECloudApp.i().getUserLogintype(e.getId());
				e.setStatus(statustype);
				int isOnlineType = ECloudApp.i().getUserOnLineType(e.getId());
				if(statustype == 0){
					offLineList.add(e);
				}else{
					if(isOnlineType == 2){
						leaveList.add(e);
					}else {
						onLineList.add(e);
					}

				}

			}
		}
		elementList.removeAll(onLineList);
		elementList.removeAll(offLineList);
		elementList.removeAll(leaveList);
		// Each addAll at index 0 puts its group in front of the previous one, so inserting
		// offline, then leave, then online yields online first.
		elementList.addAll(0, offLineList);
		elementList.addAll(0, leaveList);
		elementList.addAll(0, onLineList);
		onLineList.clear();
		offLineList.clear();
		leaveList.clear();
	}
	/**
	 * Like sortContact but with no separate leave group: online and offline elements are each
	 * sorted by title with the default-locale Collator before moving to the front.
	 */
	public static void sortContactForSearch(ArrayList<DeptElement> elementList){
		ArrayList<DeptElement> onLineList = new ArrayList<>();
		ArrayList<DeptElement> offLineList = new ArrayList<>();
		final Collator myCollator = Collator.getInstance();
		for(DeptElement e : elementList){
			if(e.getElementType() == 1) {
				int statustype = ECloudApp.i().getUserLogintype(e.getId());
				e.setStatus(statustype);
				ECloudApp.i().getUserOnLineType(e.getId());
				if(statustype == 0){
					offLineList.add(e);
				}else {
					onLineList.add(e);
				}
			}
		}
		Collections.sort(onLineList, new Comparator<DeptElement>() {
			@Override
			public int compare(DeptElement obj1, DeptElement obj2) {
				return myCollator.compare(obj1.getTitle(), obj2.getTitle());
			}
		});
		Collections.sort(offLineList, new Comparator<DeptElement>() {
			@Override
			public int compare(DeptElement obj1, DeptElement obj2) {
				return myCollator.compare(obj1.getTitle(), obj2.getTitle());
			}
		});
		elementList.removeAll(onLineList);
		elementList.removeAll(offLineList);
		elementList.addAll(0, offLineList);
		elementList.addAll(0, onLineList);
		onLineList.clear();
		offLineList.clear();
	}

	/**
	 * Walks robotList from last to first and moves each match to index 0, so robots [R1, R2] end
	 * up as R1, R2. The break is required because changing the list during the for-each would make
	 * the next iteration throw ConcurrentModificationException.
	 */
	public static void popRobotContact(ArrayList<DeptElement> elementList){
		int robotSum=ECloudApp.i().robotList.size();
		for (int i=robotSum-1;i>=0;i--) {
			RobotUser robot=ECloudApp.i().robotList.get(i);
			for(DeptElement e : elementList) {
				if(e.getElementType() == 1) {
					if (e.getId() == robot.getUserId()) {
						DeptElement elementRobot=e;
						elementList.remove(e);
						elementList.add(0,elementRobot);
						break;
					}
				}
			}
		}
	}



}
