/*
 * Classifies ids: a fixed set of account ids counts as non-user accounts, and two helpers test for
 * specific pairs of them. isOtherDeptUser decides whether every department entry of the logged-in
 * user matches one of three department full names, which are looked up once when the class loads.
 */
package com.calsalia.ecloud.utils;

import android.text.TextUtils;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.store.OrganizationDAO;

public class CheckUser {
	public final static long ID_MESSAGE_CENTER = 528038;
	public final static long ID_MESSAGE_CENTER_TEST = 1000000;
	public final static long ID_MESSAGE_CENTER_OLD = 97140;

	public final static long ID_LONG_ASSISTANT = 97554;

	public final static long ID_FILE_ASSISTANT_OFFICAL = 528037;
	public final static long ID_FILE_ASSISTANT_TEST = 490000;

	public final static long ID_BIRTHDAY_USER_OFFICAL = 528039;
	public final static long ID_BIRTHDAY_USER_TEST = 999999;

	public final static long ID_LONG_LOVE_OFFICAL = 528040;
	public final static long ID_LONG_LOVE_TEST = 1000001;

	/**
	 * Filled once in the static block at class load, so department names that change later are not
	 * picked up.
	 */
	public static final String[] otherDepts = new String[3];

	static {
		otherDepts[0] = OrganizationDAO.getInstance().getDeptFullName(16875);
		otherDepts[1] = OrganizationDAO.getInstance().getDeptFullName(16870);
		otherDepts[2] = OrganizationDAO.getInstance().getDeptFullName(16869);
	}

	private static long[] ids = new long[] { ID_MESSAGE_CENTER_TEST, ID_MESSAGE_CENTER, ID_MESSAGE_CENTER_OLD,
			ID_LONG_ASSISTANT,ID_FILE_ASSISTANT_OFFICAL,ID_FILE_ASSISTANT_TEST, ID_BIRTHDAY_USER_TEST, ID_BIRTHDAY_USER_OFFICAL, ID_LONG_LOVE_TEST,
			ID_LONG_LOVE_OFFICAL };

	private CheckUser() {
	}

	/**
	 * A linear scan over the ten ids; any match gives false, and every other id counts as a user.
	 */
	public static boolean isUser(long id) {

		boolean ret = true;

		for (long i : ids) {
			if (id == i) {
				ret = false;
				break;
			}
		}

		return ret;
	}

	public static boolean isBirthdayUser(long id) {
		return id == ID_BIRTHDAY_USER_TEST || id == ID_BIRTHDAY_USER_OFFICAL;
	}

	public static boolean isFileAssistantUser(long id) {
		return id == ID_FILE_ASSISTANT_OFFICAL || id == ID_FILE_ASSISTANT_TEST;
	}

	/**
	 * Prefers the department name cached in the login info; only when that is empty is userId used
	 * for a lookup, and the result is stored back. It returns true only if every ";"-separated
	 * entry, cut at its first "/", equals one of otherDepts. With A and B listed, "A/x;B" is true,
	 * "A;C" is false, and an empty name is false.
	 */
	public static boolean isOtherDeptUser(int userId) {

		boolean ret = false;
		String deptName = ECloudApp.i().getLoginInfo().getDeptName();
		if (TextUtils.isEmpty(deptName)) {
			OrganizationDAO dao = OrganizationDAO.getInstance();

			deptName = dao.getDeptByUerid(userId);
		}
		if (!TextUtils.isEmpty(deptName)) {

			ECloudApp.i().getLoginInfo().setDeptName(deptName);
			String[] split = deptName.split(";");
			for (String s : split) {
				boolean flag = true;
				if (s.contains("/")) {
					s = s.split("/")[0];
				}
				for (String o : otherDepts) {
					if (s.equals(o)) {
						flag = false;
						break;
					}
				}
				if (flag) {

					return ret;
				}

			}

			ret = true;

		}

		return ret;
	}
}
