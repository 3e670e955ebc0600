package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvozo.stubserver.StubServer;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place of a new dynamic (1422): where the device is, the places near it, the choice back to the publisher. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	/** The place list the publish screen's place row starts, once the device's position has come. */
	static Activity places(Intent started) {
		Activity places = AppDriver.start(started);
		AppDriver.idle(1500);
		return places;
	}

	@Test
	public void aNearbyPlaceOrNoneGoesBackToThePublisher() throws Exception {
		Activity main = AppDriver.login("zhangwei", "123456");
		Activity publish = AppDriver.start(FeedTest.menu(main, 5));
		publish.findViewById(R.id.rl_addr).performClick();
		Intent started = AppDriver.nextStarted(0);
		assertEquals(1422, AppDriver.column(started).getInt("function"));
		Activity places = places(started);
		List<String> texts = AppDriver.texts(places);
		// the device stands at 张江大厦 (stubs/baidu-places.txt): the nearest first, Hangzhou not at all
		assertTrue(texts.toString(), texts.indexOf("张江大厦") < texts.indexOf("郭守敬路站"));
		assertTrue(texts.toString(), texts.indexOf("郭守敬路站") < texts.indexOf("张江高科站"));
		assertFalse(texts.toString(), texts.contains("文三路大厦"));

		AppDriver.tapRow(places, "郭守敬路站");
		assertTrue(places.isFinishing());
		AppDriver.returnResult(places, publish, started);
		assertEquals("郭守敬路站", ((TextView) publish.findViewById(R.id.tv_addr)).getText().toString());

		publish.findViewById(R.id.rl_addr).performClick();
		started = AppDriver.nextStarted(0);
		places = places(started);
		// the list's head row
		((View) AppDriver.find(places, "不显示").getParent()).performClick();
		AppDriver.returnResult(places, publish, started);
		assertEquals("不显示", ((TextView) publish.findViewById(R.id.tv_addr)).getText().toString());

		// the dynamic goes out without a place
		((TextView) publish.findViewById(R.id.et_publish)).setText("今天天气不错");
		PublishTest.publish(publish);
		assertEquals("", StubServer.items("companytalk").get(4).getString("address"));
	}
}
