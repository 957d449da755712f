package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0085;
import com.calsalia.ecloud.service.PullStatusThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OnlineStatusTest {
	/** 王芳 is online when the department opens (the pull); 刘洋 comes online after (the notice). */
	@Test
	public void colleaguesWhoLogInShowOnline() throws Exception {
		OrgUi ui = new OrgUi();
		Peer wangfang = new Peer("wangfang", "wf123456");
		ui.tap("示例科技");
		ui.tap("市场部");
		ui.host.run(1500);
		assertEquals(R.drawable.state_phone, ui.stateIcon("王芳"));
		assertEquals(R.drawable.state_offline, ui.stateIcon("刘洋"));
		Peer liuyang = new Peer("liuyang", "ly123456");
		liuyang.send(new Out0085(1004));
		ui.host.run(1500);
		assertEquals(R.drawable.state_phone, ui.stateIcon("刘洋"));
		// with the status pull stopped, 李娜 logs in; a pull set again for 研发部 finds her online
		PullStatusThread pull = ECloudApp.i().GetStatusThread();
		pull.stopPull();
		pull.join(5000);
		Peer lina = new Peer("lina", "ln123456");
		ui.host.run(500);
		assertEquals(0, ECloudApp.i().getUserOnLineType(1002));
		pull.SetPullStatus(2, new int[] { 2 });
		for (int t = 0; t < 60 && ECloudApp.i().getUserOnLineType(1002) == 0; t++) {
			ui.host.run(500);
		}
		assertEquals(1, ECloudApp.i().getUserOnLineType(1002));
		wangfang.close();
		liuyang.close();
		lina.close();
	}
}
