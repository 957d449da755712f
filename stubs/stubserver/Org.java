package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server (IM and file servers of the app): the organisation (with the system accounts,
 * users of no department that no one logs in as), the light apps, the platform accounts, the
 * purviews, ranks, work types, regions, medals and the newest version of the app, read from the
 * plain data file (org.txt), and the state that changes while the server runs (edited user fields,
 * album times, change log). Time stamps are seconds.
 */
final class Org {

	static final class Dept {
		int id, parent, sort;
		String name, nameEn, tel;
	}

	static final class User {
		int id, dept, sex, albumTime, updateTime, rank, work, region;
		String login, password, name, nameEn, usercode, position, tel, phone, email;
		String sign = "", hometel = "", emergencytel = "";
	}

	static final class FixedGroup {
		String id, name, notice;
		int creator;
		int[] members;
	}

	static final class LightApp {
		int id, sort, authType, status;
		String name, page;
	}

	static final class Account {
		int pid, status;
		String code, title, desc;
	}

	/** A rank, a work type or a region (parent 0 at the top). */
	static final class Item {
		int id, parent;
		String name;
	}

	static final class Medal {
		String usercode, type, desc, time;
	}

	int companyId;
	String companyName, companyNameEn;
	/** When the data file was last changed: the time stamp of departments and memberships. */
	final int orgTime;
	final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final List<FixedGroup> fixedGroups = new ArrayList<FixedGroup>();
	final List<LightApp> lightApps = new ArrayList<LightApp>();
	final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	/** Purview id -> its attribute, granted to every user at log-in. */
	final Map<Integer, Integer> purviews = new LinkedHashMap<Integer, Integer>();
	final List<Item> ranks = new ArrayList<Item>(), works = new ArrayList<Item>(), regions = new ArrayList<Item>();
	final List<Medal> medals = new ArrayList<Medal>();
	/** The newest version of the app, its upgrade type (In0010) and package file (beside the data file). */
	String version, versionPackage, versionDesc;
	int upgradeType;
	/** The folder of the data file, which holds the light apps' pages (lightapp/). */
	final File dir;
	/** User changes after the start: {userid, time}, oldest first. */
	final List<int[]> changes = new ArrayList<int[]>();

	Org(File file) throws IOException {
		orgTime = (int) (file.lastModified() / 1000);
		dir = file.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("company")) {
				companyId = Integer.parseInt(f[1]);
				companyName = f[2];
				companyNameEn = f[3];
			} else if (f[0].equals("dept")) {
				Dept d = new Dept();
				d.id = Integer.parseInt(f[1]);
				d.parent = Integer.parseInt(f[2]);
				d.sort = Integer.parseInt(f[3]);
				d.name = f[4];
				d.nameEn = f[5];
				d.tel = f[6];
				depts.put(d.id, d);
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = Integer.parseInt(f[1]);
				u.dept = Integer.parseInt(f[2]);
				u.login = f[3];
				u.password = f[4];
				u.name = f[5];
				u.nameEn = f[6];
				u.usercode = f[7];
				u.sex = Integer.parseInt(f[8]);
				u.position = f[9];
				u.tel = f[10];
				u.phone = f[11];
				u.email = f[12];
				u.rank = Integer.parseInt(f[13]);
				u.work = Integer.parseInt(f[14]);
				u.region = Integer.parseInt(f[15]);
				u.updateTime = orgTime;
				users.put(u.id, u);
			} else if (f[0].equals("system")) {
				User u = new User();
				u.id = Integer.parseInt(f[1]);
				u.login = u.password = u.position = u.tel = u.phone = u.email = "";
				u.name = f[2];
				u.nameEn = f[3];
				u.usercode = f[4];
				u.updateTime = orgTime;
				users.put(u.id, u);
			} else if (f[0].equals("fixedgroup")) {
				FixedGroup g = new FixedGroup();
				g.id = f[1];
				g.creator = Integer.parseInt(f[2]);
				g.name = f[3];
				g.notice = f[4];
				String[] ids = f[5].split(",");
				g.members = new int[ids.length];
				for (int i = 0; i < ids.length; i++) {
					g.members[i] = Integer.parseInt(ids[i].trim());
				}
				fixedGroups.add(g);
			} else if (f[0].equals("lightapp")) {
				LightApp a = new LightApp();
				a.id = Integer.parseInt(f[1]);
				a.sort = Integer.parseInt(f[2]);
				a.name = f[3];
				a.page = f[4];
				a.authType = Integer.parseInt(f[5]);
				a.status = Integer.parseInt(f[6]);
				lightApps.add(a);
			} else if (f[0].equals("platform")) {
				Account a = new Account();
				a.pid = Integer.parseInt(f[1]);
				a.code = f[2];
				a.title = f[3];
				a.desc = f[4];
				a.status = Integer.parseInt(f[5]);
				accounts.put(a.pid, a);
			} else if (f[0].equals("purview")) {
				purviews.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			} else if (f[0].equals("rank") || f[0].equals("work") || f[0].equals("region")) {
				Item i = new Item();
				i.id = Integer.parseInt(f[1]);
				i.parent = f[0].equals("region") ? Integer.parseInt(f[2]) : 0;
				i.name = f[f.length - 1];
				(f[0].equals("rank") ? ranks : f[0].equals("work") ? works : regions).add(i);
			} else if (f[0].equals("medal")) {
				Medal m = new Medal();
				m.usercode = f[1];
				m.type = f[2];
				m.desc = f[3];
				m.time = f[4];
				medals.add(m);
			} else if (f[0].equals("version")) {
				version = f[1];
				upgradeType = Integer.parseInt(f[2]);
				versionPackage = f[3];
				versionDesc = f[4];
			}
		}
	}

	synchronized User byLogin(String login) {
		for (User u : users.values()) {
			if (u.login.equals(login) && !login.isEmpty()) {
				return u;
			}
		}
		return null;
	}

	synchronized User byUsercode(String usercode) {
		for (User u : users.values()) {
			if (u.usercode.equals(usercode)) {
				return u;
			}
		}
		return null;
	}

	/** Users of a department and of the departments below it. */
	synchronized List<Integer> deptUsers(int deptId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (User u : users.values()) {
			for (int d = u.dept; d != 0 && depts.containsKey(d); d = depts.get(d).parent) {
				if (d == deptId) {
					ids.add(u.id);
					break;
				}
			}
		}
		return ids;
	}

	/** Records an edit of a user's fields (type numbers as Out0029 sends them). */
	synchronized void edit(User u, int type, String value, int now) {
		switch (type) {
		case 0: u.sex = Integer.parseInt(value.trim()); break;
		case 4: u.tel = value; break;
		case 5: u.phone = value; break;
		case 8: u.sign = value; break;
		case 10: u.hometel = value; break;
		case 11: u.emergencytel = value; break;
		case 14: u.email = value; break;
		case 15: u.albumTime = value.isEmpty() ? 0 : Integer.parseInt(value.trim()); break;
		default: break;
		}
		u.updateTime = now;
		changes.add(new int[] {u.id, now});
	}

	/** The users' table time stamp: the latest change, or the data file's time. */
	synchronized int userTime() {
		return changes.isEmpty() ? orgTime : changes.get(changes.size() - 1)[1];
	}

	synchronized int albumTime() {
		int t = 0;
		for (User u : users.values()) {
			t = Math.max(t, u.albumTime);
		}
		return t;
	}
}
