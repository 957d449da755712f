package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrgTabTest {
	@Test
	public void theFirstLogInLoadsTheDepartmentsAndADepartmentShowsItsEmployees() throws Exception {
		OrgUi ui = new OrgUi();
		assertEquals(Arrays.asList("示例科技"), OrgUi.rows(ui.depts));
		ui.tap("示例科技");
		assertEquals(Arrays.asList("研发部", "市场部", "行政部"), OrgUi.rows(ui.depts));
		ui.tap("市场部");
		assertEquals(Arrays.asList("王芳", "刘洋"), OrgUi.rows(ui.depts));
	}
}
