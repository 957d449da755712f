package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the 意见反馈 page (/advice/index.html) and the work schedule page
 * (/worko/PAGE_SCHEDULE/index.html), which the app opens with the user's token. Each is a form that
 * posts to send: the server keeps the feedback text, or the schedule (title, time, content), for
 * the user and lists the user's own under the form, newest first; an empty text or title is
 * refused with a line on the page. The schedule page's mopSchedule(text), which the browser calls
 * once it has loaded, puts the chosen messages' texts into the form's content.
 */
final class Notes {
	/** userid -> the user's feedback {text, time} and work schedules {title, time, content}, oldest first. */
	private final Map<Integer, List<String[]>> advice = new HashMap<Integer, List<String[]>>();
	private final Map<Integer, List<String[]>> schedules = new HashMap<Integer, List<String[]>>();

	/** The page of a request by the user of the token (null: unknown), or null for an unknown path. */
	synchronized String call(Integer user, String path, Map<String, String> p) {
		boolean feedback = path.startsWith("/advice/");
		String title = feedback ? "意见反馈" : "工作日程";
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.equals("index.html") && !name.equals("send")) {
			return null;
		} else if (user == null) {
			return RedPackages.page(title, "<p>登录已失效</p>");
		}
		Map<Integer, List<String[]>> all = feedback ? advice : schedules;
		if (!all.containsKey(user)) {
			all.put(user, new ArrayList<String[]>());
		}
		List<String[]> kept = all.get(user);
		String[] posted = feedback ? new String[] {p.get("content"), new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())}
				: new String[] {p.get("title"), p.get("time"), p.get("content")};
		String line = "";
		if (name.equals("send") && (posted[0] == null || posted[0].trim().isEmpty())) {
			line = feedback ? "<p>请填写意见内容</p>\n" : "<p>请填写日程标题</p>\n";
		} else if (name.equals("send")) {
			kept.add(posted);
			line = feedback ? "<p>已提交，谢谢您的意见</p>\n" : "<p>日程已添加</p>\n";
			posted = new String[posted.length];
		}
		StringBuilder rows = new StringBuilder();
		for (int i = kept.size() - 1; i >= 0; i--) {
			String[] fields = kept.get(i);
			rows.append("<li>");
			for (int k = 0; k < fields.length; k++) {
				rows.append(k == 0 ? "" : " ").append(RedPackages.esc(fields[k]));
			}
			rows.append("</li>\n");
		}
		String form = "<form method=\"post\" action=\"" + path.substring(0, path.lastIndexOf('/')) + "/send\">\n"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + RedPackages.esc(p.get("token")) + "\">\n";
		if (feedback) {
			form += "<p><label>意见 <textarea name=\"content\">" + RedPackages.esc(posted[0])
					+ "</textarea></label></p>\n<p><button type=\"submit\">提交</button></p>\n</form>\n";
		} else {
			form += "<p><label>标题 <input name=\"title\" value=\"" + RedPackages.esc(posted[0]) + "\"></label></p>\n"
					+ "<p><label>时间 <input type=\"datetime-local\" name=\"time\" value=\"" + RedPackages.esc(posted[1]) + "\"></label></p>\n"
					+ "<p><label>内容 <textarea id=\"content\" name=\"content\">" + RedPackages.esc(posted[2]) + "</textarea></label></p>\n"
					+ "<p><button type=\"submit\">保存</button></p>\n</form>\n"
					+ "<script>\nfunction mopSchedule(text) {\n\tdocument.getElementById('content').value = text;\n}\n</script>\n";
		}
		return RedPackages.page(title, line + form + (rows.length() == 0 ? "<p>暂无记录</p>" : "<ul>\n" + rows + "</ul>"));
	}
}
