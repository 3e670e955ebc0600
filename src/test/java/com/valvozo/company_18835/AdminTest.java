package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.valvozo.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A manager's functions: the hub, publishing news and notices, drafts. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	@Before
	public void server() {
		StubServer.start();
	}

	@After
	public void reset() {
		StubServer.stop();
	}

	@Test
	public void theHubOpensDepartmentsUsersNewsNoticesAndDrafts() throws Exception {
		Activity hub = SettingsTest.fromSlideMenu("zhangwei", "123456", R.id.slide_system, 1412);
		assertEquals("高级功能", AppDriver.title(hub));
		int[] rows = { R.id.rl_function_1, R.id.rl_function_2, R.id.rl_function_3, R.id.rl_function_4, R.id.rl_function_5 };
		String[] opened = { "{\"function\":115}", "{\"function\":105,\"type\":1}", "{\"function\":1413,\"type\":1}",
				"{\"function\":1413,\"type\":0}", "{\"function\":116}" };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			JSONObject column = AppDriver.column(AppDriver.nextStarted(0));
			JSONObject want = new JSONObject(opened[i]);
			assertEquals(want.getInt("function"), column.getInt("function"));
			assertEquals(want.optInt("type", -1), column.optInt("type", -1));
		}
	}

	@Test
	public void theHubIsOnlyInAManagersMenu() {
		Activity main = AppDriver.login("wangfang", "abc123");
		assertEquals(View.GONE, main.findViewById(R.id.slide_system).getVisibility());
	}
}
