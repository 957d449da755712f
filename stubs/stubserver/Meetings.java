package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the meeting rooms and the door controller (/meeting/...), over the rooms, doors
 * and meetings of meetings.txt beside the data file. A door's QR code carries m=(door id) and d=d, a
 * room's m=(the room's door id), d=m and meetingRoomId=(room id). Answers
 * {"code", "message", "data"} as OpenMeetingRes reads them (code "0" done): openDoor opens a door
 * for the users of its departments; openMeetingDoor opens a room for the organiser and the
 * participants of the meeting held in it now, else "100005" when none is held; selectOpenMeetingByRoomId
 * names the meeting now ("1" the user's own, "0" another's) or the next one ("2"), with it in "mt",
 * or "3"; startMeeting starts the user's own meeting now; getMeetingRoomById names the room and the
 * company for meetingView.html, the room's page of meetings.
 */
final class Meetings {

	static final class Meeting {
		String id, room, subject;
		int organiser, begins, ends;
		boolean started;
		String participants;
	}

	private final Org org;
	private final Im im;
	/** room id -> {door id, name}; door id -> {name, department ids}. */
	private final Map<String, String[]> rooms = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> doors = new LinkedHashMap<String, String[]>();
	private final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();

	Meetings(Org org, Im im) {
		this.org = org;
		this.im = im;
		List<String> lines = new ArrayList<String>();
		try {
			lines = Files.readAllLines(new File(org.dir, "meetings.txt").toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("stub http: no meeting rooms: " + e);
		}
		int start = Im.now();
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("room")) {
				rooms.put(f[1], new String[] {f[2], f[3]});
			} else if (f[0].equals("door")) {
				doors.put(f[1], new String[] {f[2], f[3]});
			} else if (f[0].equals("meeting")) {
				Meeting m = new Meeting();
				m.id = f[1];
				m.room = f[2];
				m.subject = f[3];
				m.organiser = Integer.parseInt(f[4]);
				m.begins = start + 60 * Integer.parseInt(f[5]);
				m.ends = start + 60 * Integer.parseInt(f[6]);
				m.participants = "," + f[7] + ",";
				meetings.put(m.id, m);
			}
		}
	}

	private static String answer(String code, String message, String data) {
		JsonObject a = new JsonObject();
		a.addProperty("code", code);
		a.addProperty("message", message);
		a.addProperty("data", data);
		return a.toString();
	}

	/** The meeting held in a room now, or else (next) the next one to come; null if none. */
	private Meeting meeting(String room, boolean next) {
		Meeting found = null;
		for (Meeting m : meetings.values()) {
			if (m.room.equals(room) && (next ? m.begins > Im.now() && (found == null || m.begins < found.begins)
					: m.begins <= Im.now() && Im.now() < m.ends)) {
				found = m;
			}
		}
		return found;
	}

	private String roomOfDoor(String door) {
		for (Map.Entry<String, String[]> r : rooms.entrySet()) {
			if (r.getValue()[0].equals(door)) {
				return r.getKey();
			}
		}
		return null;
	}

	/** The answer to a request (JSON or the room's page), or null for an unknown path. */
	synchronized String call(String path, Map<String, String> p) {
		Integer user = im.user(p.containsKey("lxToken") ? p.get("lxToken") : p.get("token"));
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (user == null && !name.equals("meetingView.html")) {
			return answer("1", "登录已失效", "");
		}
		if (name.equals("openDoor")) {
			String[] door = doors.get(p.get("m"));
			if (door == null) {
				return answer("1", "无效的门禁二维码", "");
			}
			for (String dept : door[1].split(",")) {
				if (org.deptUsers(Integer.parseInt(dept.trim())).contains(user)) {
					return answer("0", door[0] + "已开启", "");
				}
			}
			return answer("1", "无权开启" + door[0], "");
		} else if (name.equals("openMeetingDoor")) {
			String room = roomOfDoor(p.get("m"));
			Meeting now = room == null ? null : meeting(room, false);
			if (room == null) {
				return answer("1", "无效的会议室二维码", "");
			} else if (now == null) {
				return answer("1", "会议室当前没有会议", "100005");
			} else if (now.organiser == user || now.participants.contains("," + user + ",")) {
				return answer("0", rooms.get(room)[1] + "已开启", "");
			}
			return answer("1", rooms.get(room)[1] + "正在召开" + now.subject, "");
		} else if (name.equals("selectOpenMeetingByRoomId")) {
			Meeting now = meeting(p.get("meetingRoomId"), false);
			Meeting m = now != null ? now : meeting(p.get("meetingRoomId"), true);
			JsonObject a = new JsonObject();
			a.addProperty("code", now != null ? (now.organiser == user ? "1" : "0") : m != null ? "2" : "3");
			a.addProperty("message", "");
			if (m != null) {
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				JsonObject mt = new JsonObject();
				mt.addProperty("meetingId", m.id);
				mt.addProperty("subject", m.subject);
				mt.addProperty("originatorUserId", String.valueOf(m.organiser));
				mt.addProperty("originatorUserName", org.users.containsKey(m.organiser) ? org.users.get(m.organiser).name : "");
				mt.addProperty("meetingStatus", m.started ? "1" : "0");
				mt.addProperty("begingDayStr", day.format(new Date(m.begins * 1000L)));
				mt.addProperty("endDayStr", day.format(new Date(m.ends * 1000L)));
				mt.addProperty("begingTimeStr", time.format(new Date(m.begins * 1000L)));
				mt.addProperty("endTimeStr", time.format(new Date(m.ends * 1000L)));
				mt.addProperty("userCodes", m.participants.substring(1, m.participants.length() - 1));
				a.add("mt", mt);
			}
			return a.toString();
		} else if (name.equals("startMeeting")) {
			Meeting m = meetings.get(p.get("meetingId"));
			if (m == null || m.organiser != user) {
				return answer("1", "只有会议的发起人可以开启会议", "");
			} else if (m != meeting(m.room, false)) {
				return answer("1", "不在会议时间内", "");
			}
			m.started = true;
			return answer("0", m.subject + "已开始", "");
		} else if (name.equals("getMeetingRoomById")) {
			String[] room = rooms.get(p.get("meetingRoomId"));
			if (room == null) {
				return answer("1", "无此会议室", "");
			}
			JsonObject data = new JsonObject();
			data.addProperty("companyId", String.valueOf(org.companyId));
			data.addProperty("companyName", org.companyName);
			data.addProperty("meetingroomId", p.get("meetingRoomId"));
			data.addProperty("meetingroomName", room[1]);
			JsonObject a = new JsonObject();
			a.addProperty("code", "0");
			a.addProperty("message", "");
			a.add("data", data);
			return a.toString();
		} else if (name.equals("meetingView.html")) {
			String[] room = rooms.get(p.get("meetingRoomId"));
			StringBuilder rows = new StringBuilder();
			SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
			for (Meeting m : meetings.values()) {
				if (room != null && m.room.equals(p.get("meetingRoomId"))) {
					rows.append("<li>").append(time.format(new Date(m.begins * 1000L))).append(" - ")
							.append(time.format(new Date(m.ends * 1000L))).append(" ").append(m.subject).append("（")
							.append(org.users.containsKey(m.organiser) ? org.users.get(m.organiser).name : "").append("）</li>\n");
				}
			}
			return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>会议室</title></head>\n<body><h1>"
					+ (room == null ? "无此会议室" : room[1]) + "</h1>\n<ul>\n" + rows + "</ul>\n</body></html>\n";
		}
		return null;
	}
}
