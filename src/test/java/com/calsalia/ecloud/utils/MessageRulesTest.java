/*
 * Robolectric tests of helper rules behind the chat, file and organisation screens. They cover
 * emoticons (name mappings for every panel, the emoticon regex and the face grid adapter), file
 * size and extension formatting with the CRC-8 sum, contact sorting by presence with robots moved
 * to the front, and the JSON helpers for server answers.
 */
package com.calsalia.ecloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.FaceImageAdapter;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.json.JsonParser;
import com.calsalia.ecloud.json.ResJSONUtils;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.RobotUser;
import com.calsalia.ecloud.model.UserStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/** First-commit rules the chat, file and organisation screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	@Test
	public void everyFaceOfThePanelsIsFoundAgainByTheNameItIsSentUnder() {
		// The four face panels whose every entry must map to a name and back.
		int[][] panels = { ConstantModel.common_face_array, ConstantModel.longxin_array,
				ConstantModel.niu_face_array, ConstantModel.longtuarray };
		for (int[] panel : panels) {
			for (int face : panel) {
				// a tap inserts "[/name]", the receiver's ImageGetter looks the name up again
				String name = ConstantModel.face_name_mapping.get(face);
				assertNotNull("face without a name: " + face, name);
				// The name must map back to the same resource id, so a face sent as "[/name]"
				// shows as the same picture.
				assertEquals(name, Integer.valueOf(face), ConstantModel.name_face_mapping.get(name));
			}
		}
		// Known names become img tags each time they occur, while an unknown name like [/none] is
		// left as written.
		assertEquals("a<img src=\"wx\"/>b[/none]<img src=\"yb2\"/><img src=\"wx\"/>",
				EmoticonRegexp.findEmoticon("a[/wx]b[/none][/yb2][/wx]"));
		ArrayList<Integer> faces = new ArrayList<Integer>();
		for (int face : ConstantModel.niu_face_array) {
			faces.add(face);
		}
		// The cell at position 3 is built with no view to reuse, so the adapter inflates a new
		// one.
		View cell = new FaceImageAdapter(ECloudApp.i(), faces).getView(3, null, new FrameLayout(ECloudApp.i()));
		ImageView image = (ImageView) cell.findViewById(R.id.face_iv);
		// The cell's drawable must come from the same resource as the fourth face of the panel.
		assertEquals(ConstantModel.niu_face_array[3], shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fileSizesAndExtensionsAsTheFileListsShowThem() {
		// 500 stays in bytes; 1536 / 1024 = 1.5 gives "1.5K"; 1572864 = 1.5 × 1024² gives "1.5M".
		assertEquals("500B", FileHelper.getFormatSize(500));
		assertEquals("1.5K", FileHelper.getFormatSize(1536));
		assertEquals("1.5M", FileHelper.getFormatSize(1572864));
		// The size is passed as a long, since 2 × 1024³ exceeds the int range, and it prints as
		// "2.0G".
		assertEquals("2.0G", FileHelper.getFormatSize(2L * 1024 * 1024 * 1024));
		// The extension keeps its dot and is lowercased, and the dot in the folder name "a.b" is
		// ignored.
		assertEquals(".png", FileHelper.getExtension("/sdcard/a.b/photo.PNG"));
		// A name that starts with its only dot, or ends with it, has no extension.
		assertNull(FileHelper.getExtension(".nomedia"));
		assertNull(FileHelper.getExtension("name."));
		// the album check sum the file server verifies: CRC-8, polynomial 7
		assertEquals("f4", CRC8.getCrc8("123456789"));
	}

	@Test
	public void contactsSortOnlineThenAwayThenOfflineWithRobotsOnTop() {
		ECloudApp app = ECloudApp.i();
		// Presence, given as (onLinetype, logintype): user 2 (1, 1), user 3 (2, 3), user 5 (1, 3);
		// users 1 and 4 have none.
		app.setUserStatus(2, status(1, 1));
		app.setUserStatus(3, status(2, 3));
		app.setUserStatus(5, status(1, 3));
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		for (int id = 1; id <= 5; id++) {
			list.add(new DeptElement(id, "u" + id, 1, 1, null));
		}
		// A department entry (type 0) is put at index 1 to check that departments sort after
		// people.
		list.add(1, new DeptElement(9, "dept", 0, 1, null));
		ContactSortUtils.sortContact(list);
		// Users 2 and 5 with onLinetype 1 come first, then user 3 with onLinetype 2, then users 1
		// and 4 with no status in their old order, and the department last.
		assertEquals("[2, 5, 3, 1, 4, 9]", ids(list));
		// The element at index 1 is user 5, which reports status 3.
		assertEquals(3, list.get(1).getStatus());
		RobotUser robot = new RobotUser();
		robot.setUserId(4);
		app.robotList.add(robot);
		ContactSortUtils.popRobotContact(list);
		// Robot 4 moves to the front and the others keep their order.
		assertEquals("[4, 2, 5, 3, 1, 9]", ids(list));
	}

	@Test
	public void serverJsonIsReadOrGivesNothing() throws Exception {
		JSONObject answer = ResJSONUtils.getJsonObjectBystr("{\"mt\":{\"id\":7,\"name\":\"会议\"},\"list\":[1]}");
		JSONObject mt = ResJSONUtils.getJsonObjectBykey(answer, "mt");
		assertEquals(7, ResJSONUtils.getJsonIntBykey(mt, "id"));
		assertEquals("会议", ResJSONUtils.getJsonStringByKey(mt, "name"));
		// A key whose value is an array, not an object, gives null.
		assertNull(ResJSONUtils.getJsonObjectBykey(answer, "list"));
		// Text that is not JSON, and the empty string, both give null instead of throwing.
		assertNull(ResJSONUtils.getJsonObjectBystr("<html>"));
		assertNull(ResJSONUtils.getJsonObjectBystr(""));
		// A missing int key reads as 0.
		assertEquals(0, ResJSONUtils.getJsonIntBykey(mt, "missing"));
		JsonParser parser = new JsonParser(new ByteArrayInputStream("[{\"a\":1},{\"a\":2}]".getBytes("UTF-8")));
		// getInt("a", 1) returns 2, the value in the second object of the array.
		assertEquals(2, parser.getInt("a", 1));
		assertEquals(2, parser.getList().size());
		// Of each word group only the first candidate is kept, so 金田 is dropped and "今天开会"
		// results.
		assertEquals("今天开会", JsonParser.parseIatResult(
				"{\"ws\":[{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金田\"}]},{\"cw\":[{\"w\":\"开会\"}]}]}"));
	}

	/**
	 * Builds a presence with the given online type and login type.
	 */
	private static UserStatus status(int online, int login) {
		UserStatus s = new UserStatus();
		s.setOnLinetype(online);
		s.setLogintype(login);
		return s;
	}

	/**
	 * Lists the element ids in order as a string, for example "[2, 5, 3, 1, 4, 9]".
	 */
	private static String ids(ArrayList<DeptElement> list) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (DeptElement e : list) {
			ids.add(e.getId());
		}
		return ids.toString();
	}
}
