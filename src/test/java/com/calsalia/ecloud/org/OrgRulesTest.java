/*
 * Checks the organisation's rules below the UI, against the ECloudApp and OrganizationDAO
 * singletons. It feeds pages to DeptSync and EmployeeDeptSync threads and reads the results back
 * through the DAO and the company stamps. It orders contacts with ContactSortUtils after setting
 * statuses on the app. It calls CommunicationService's log-in handler with a recording messenger,
 * to see which organisation requests each set of time stamps produces. Member records are encoded
 * as raw In0044 bytes and decoded by MessageRecognizer, so the pages the sync receives are exactly
 * the ones the messenger delivers.
 */
package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.event.CommunicationEvent;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.net.MessageRecognizer;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginParam;
import com.calsalia.ecloud.model.UserDept;
import com.calsalia.ecloud.model.UserStatus;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.DeptSync;
import com.calsalia.ecloud.service.EmployeeDeptSync;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.ContactSortUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the organisation rests on: paging of the syncs, the department tree, sorting, the sync decision. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrgRulesTest {
	/**
	 * Every department, stamp and member here is saved and read under this company id.
	 */
	private static final int COMPANY = 5;
	private final ECloudApp app = ECloudApp.i();
	private final OrganizationDAO dao = OrganizationDAO.getInstance();
	private final SharedPreferences prefs = app.getSharedPreferences("org", 0);

	/**
	 * The English name is set to the same text, so the name is the same whichever language is
	 * read.
	 */
	private static DeptInfo dept(int id, String name, int parent, int sequence, int edittype) {
		DeptInfo d = new DeptInfo();
		d.setDeptid(id);
		d.setDeptname(name);
		d.setDeptname_en(name);
		d.setParentid(parent);
		d.setSequence(sequence);
		d.setEdittype(edittype);
		return d;
	}

	private List<String> depts(int parent) {
		List<String> names = new ArrayList<String>();
		// The names come back in the DAO's order, which the assertions check.
		for (DeptInfo d : dao.getDepts(parent, COMPANY)) {
			names.add(d.getDeptname());
		}
		return names;
	}

	private List<String> members(int dept) {
		List<String> names = new ArrayList<String>();
		for (DeptElement e : dao.getEmployeesByDept(new DeptElement(dept, "", 0, 0, null), 1)) {
			names.add(e.getTitle());
		}
		return names;
	}

	@Test
	public void departmentPagesAreSavedTogetherInOrderAndStampedOnTheLastPage() throws Exception {
		// DeptSync runs on its own thread and is given the stamp 800 to record when it ends.
		DeptSync sync = new DeptSync(COMPANY, 800, prefs);
		sync.start();
		ArrayList<DeptInfo> first = new ArrayList<DeptInfo>();
		first.add(dept(10, "总部", 0, 1, 1));
		first.add(dept(12, "乙部", 10, 2, 1));
		first.add(dept(14, "丁部", 10, 1, 1));
		sync.syncDept(first, false);
		// After a page that is not the last, nothing is saved yet; the 300 ms sleep gives the
		// thread time to act, and the tree must still be empty.
		Thread.sleep(300);
		assertEquals(0, depts(0).size());
		ArrayList<DeptInfo> last = new ArrayList<DeptInfo>();
		last.add(dept(11, "甲部", 10, 2, 2));
		last.add(dept(13, "丙部", 10, 1, 1));
		// 丁部 comes again with edittype 3, and the result no longer holds it. The rest sort by
		// sequence, then id: 丙部 (1), 甲部 (2, id 11), 乙部 (2, id 12).
		last.add(dept(14, "丁部", 10, 1, 3));
		sync.syncDept(last, true);
		sync.join(5000);
		assertEquals("[总部]", depts(0).toString());
		assertEquals("[丙部, 甲部, 乙部]", depts(10).toString());
		// The department stamp is written only once the last page has been applied.
		assertEquals(800, app.getCompanyInfo().getdupdatetime());
	}

	/** In0044 pages, as CommunicationService hands them to EmployeeDeptSync (the last page is page 0). */
	@Test
	public void memberPagesApplyTheNewestRecordDropTheResignedAndRankTheRest() throws Exception {
		// The member sync gets user 1001, the company and the stamp 900 to record when it ends.
		EmployeeDeptSync sync = new EmployeeDeptSync(1001, COMPANY, 900, prefs);
		sync.start();
		Object[] page = userDeptPage(1, member(11, 2001, "E2001", "张三", 0, 100, '1'),
				member(11, 2002, "E2002", "李四", 0, 100, '1'), member(11, 2003, "E2003", "王五", 5, 100, '1'));
		// Page number 1 decodes as not the end.
		assertEquals(false, page[1]);
		sync.syncEmployeeDept(list(page), false);
		Thread.sleep(300);
		// Page 0 is the last page. 李四's newer record (200) has type 3 and drops him. 张三丰's record
		// is older (50) than 张三's (100), so 张三 stays.
		page = userDeptPage(0, member(11, 2002, "E2002", "李四", 0, 200, '3'), member(11, 2001, "E2001", "张三丰", 0, 50, '2'));
		assertEquals(true, page[1]);
		sync.syncEmployeeDept(list(page), true);
		sync.join(5000);
		// 王五, rank 5, comes before 张三, rank 0.
		assertEquals("[王五, 张三]", members(11).toString());
		assertEquals(900, app.getCompanyInfo().getduupdatetime());
		ArrayList<DeptElement> found = new ArrayList<DeptElement>();
		dao.searchmember(1, "zhangs", found);
		assertEquals(1, found.size());
		assertEquals(2001, found.get(0).getId());
	}

	@Test
	public void contactsSortOnlineThenAwayThenOfflineAndLeaveDepartmentsLast() {
		// The status arguments are login type and online type. The expected order is u2002 (1, 1),
		// u2004 (3, 1), u2003 (3, 2), then u2001, which has no status, and the department last.
		// getStatus shows the login type.
		status(2002, 1, 1);
		status(2003, 3, 2);
		status(2004, 3, 1);
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		list.add(new DeptElement(11, "部门", 0, 1, null));
		for (int id = 2001; id <= 2004; id++) {
			list.add(new DeptElement(id, "u" + id, 1, 1, null));
		}
		ContactSortUtils.sortContact(list);
		List<String> order = new ArrayList<String>();
		for (DeptElement e : list) {
			order.add(e.getTitle() + "/" + e.getStatus());
		}
		assertEquals("[u2002/1, u2004/3, u2003/3, u2001/0, 部门/0]", order.toString());
	}

	/**
	 * The log-in answer's time stamps against the local ones: nothing to fetch, then only the
	 * employee changes since the local stamp, then a server behind the local copy, which empties the
	 * contacts and fetches all departments again.
	 */
	@Test
	public void theLogInTimeStampsDecideWhatIsFetched() throws Exception {
		// The messenger is replaced, so every request the service makes is recorded in sent
		// instead of going out.
		CommunicationService service = Robolectric.setupService(CommunicationService.class);
		final List<OutgoingMessage> sent = new ArrayList<OutgoingMessage>();
		set(service, "messenger", new ECloudMessenger() {
			@Override
			public void send(OutgoingMessage message) {
				sent.add(message);
			}
		});
		// The service's event adapter is read by reflection so that onLogin can be called
		// directly.
		Field adapter = CommunicationService.class.getDeclaredField("eCloudEventAdapter");
		adapter.setAccessible(true);
		CommunicationEvent events = (CommunicationEvent) adapter.get(service);

		localStamps(500, 600, 700);
		events.onLogin(0, employee(), answer(500, 600, 700));
		// Local stamps equal the server's, so no organisation request is made, only 85.
		assertEquals("[85]", orgRequests(sent));

		localStamps(500, 600, 650);
		sent.clear();
		events.onLogin(0, employee(), answer(500, 600, 700));
		// The local user stamp 650 is behind the server's 700, so 41 asks for changes since 650.
		assertEquals("[41:650]", orgRequests(sent));

		// A department is saved first so that the emptying can be observed.
		dao.saveDept(new ArrayList<DeptInfo>(Collections.singletonList(dept(10, "总部", 0, 1, 1))), COMPANY);
		localStamps(900, 600, 700);
		sent.clear();
		events.onLogin(0, employee(), answer(500, 600, 700));
		// The local department stamp 900 is ahead of the server's 500. The contacts are emptied,
		// 37 asks from 0, and the member stamp is reset to 0.
		assertEquals("[37:0]", orgRequests(sent));
		assertTrue(depts(0).isEmpty());
		assertEquals(0, app.getCompanyInfo().getduupdatetime());
	}

	private void localStamps(int dept, int deptUser, int user) {
		app.getCompanyInfo().setcompanyid(COMPANY);
		app.getCompanyInfo().setdupdatetime(dept);
		app.getCompanyInfo().setduupdatetime(deptUser);
		app.getCompanyInfo().setuupdatetme(user);
		// The stamps are persisted so the service reads these values.
		dao.saveCompanyInfo();
	}

	private static Employee employee() {
		Employee e = new Employee();
		e.setUserid(1001);
		e.setEnterpriseid(COMPANY);
		e.setUsername("张伟");
		return e;
	}

	private static LoginParam answer(int dept, int deptUser, int user) {
		LoginParam p = new LoginParam();
		p.setCompanyID(COMPANY);
		p.setDtimestamp(dept);
		p.setDutimestamp(deptUser);
		p.setUtimestamp(user);
		p.putPurviewAttr(1, 200);
		return p;
	}

	/** The organisation requests sent (function:local stamp), or 85 when the app went on to its offline messages. */
	private static String orgRequests(List<OutgoingMessage> sent) {
		List<String> requests = new ArrayList<String>();
		for (OutgoingMessage m : sent) {
			int fn = m.getFunctionNo();
			if (fn == 37 || fn == 41 || fn == 43) {
				// The int at byte offset 17 of the encoded request is the local stamp that the
				// assertions compare.
				requests.add(fn + ":" + ByteBuffer.wrap(m.encode()).getInt(17));
			} else if (fn == 85) {
				requests.add("85");
			}
		}
		return requests.toString();
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private void status(int id, int logintype, int onlinetype) {
		UserStatus s = new UserStatus();
		s.setLogintype(logintype);
		s.setOnLinetype(onlinetype);
		app.setUserStatus(id, s);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<UserDept> list(Object[] page) {
		return (ArrayList<UserDept>) page[0];
	}

	/** One In0044 record: its length, dept, user, code, names, logo, sex, rank, flags, area, time and update type. */
	private static byte[] member(int dept, int user, String code, String name, int rank, int time, char type) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// DataOutputStream writes big-endian. writeBytes keeps only the low byte of each char, so
		// those strings must be ASCII. For E2001 and 张三, the text written is " 5E2001" and "  6",
		// since 张三 is 6 bytes in UTF-8.
		DataOutputStream out = new DataOutputStream(b);
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		out.writeInt(dept);
		out.writeInt(user);
		out.writeBytes(String.format("%2d%s%3d", code.length(), code, n.length));
		out.write(n);
		out.writeBytes("  0" + "0000000" + "1");
		out.writeShort(rank);
		out.writeBytes("00");
		out.writeShort(0);
		out.writeInt(time);
		out.writeByte(type);
		byte[] record = b.toByteArray();
		// The record is prefixed with a two-byte length that counts those two bytes too.
		return ByteBuffer.allocate(record.length + 2).putShort((short) (record.length + 2)).put(record).array();
	}

	/** Decodes an In0044 page and returns what reaches CommunicationEvent: {members, end}. */
	private static Object[] userDeptPage(int page, byte[]... records) throws Exception {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		for (byte[] r : records) {
			list.write(r);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The header is a short, a byte and an int, all zero, then the page number, the record
		// count and the records' total length as four digits of text.
		DataOutputStream out = new DataOutputStream(b);
		out.writeShort(0);
		out.writeByte(0);
		out.writeInt(0);
		out.writeShort(page);
		out.writeShort(records.length);
		out.writeBytes(String.format("%4d", list.size()));
		out.write(list.toByteArray());
		byte[] body = b.toByteArray();
		// The message is prefixed with its length (body + 8), the function number 44 and a zero
		// int.
		byte[] message = ByteBuffer.allocate(body.length + 8).putShort((short) (body.length + 8)).putShort((short) 44)
				.putInt(0).put(body).array();
		final Object[] delivered = new Object[2];
		ECloudMessenger messenger = new ECloudMessenger();
		// The proxy keeps the first two arguments of onUserDeptDownload, the members and the end
		// flag; every other callback is ignored.
		messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(OrgRulesTest.class.getClassLoader(),
				new Class[] { CommunicationEvent.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("onUserDeptDownload")) {
							delivered[0] = args[0];
							delivered[1] = args[1];
						}
						return null;
					}
				}));
		// recognize() picks the message class from the bytes; decode() and messageReceived() then
		// deliver the page to the proxy.
		IncomingMessage in = MessageRecognizer.getInstance().recognize(message);
		in.decode(message);
		in.messageReceived(new ECloudSession(messenger));
		return delivered;
	}
}
