package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;

import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0085;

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
		wangfang.close();
		liuyang.close();
	}
}
