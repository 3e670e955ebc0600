package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvozo.android.utils.ValvozoLBSApplication;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application tracks where the device is from the app's start (ValvozoLBSApplication on the location stand-in). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void theApplicationKeepsTheDevicesAddressInGpsCoordinates() {
		ValvozoLBSApplication app = (ValvozoLBSApplication) RuntimeEnvironment.getApplication();
		// no fix before the looper has run
		assertNull(app.getAddress());
		AppDriver.launch();
		AppDriver.pass(Duration.ofSeconds(1));
		assertEquals("上海市浦东新区张江路88号", app.getAddress());
		// the setting's Baidu point 31.2085,121.6005 as WGS-84: BD-09 lies about 0.0042° north and 0.0110° east of it here
		assertEquals(31.2043, app.getLatitude(), 0.0005);
		assertEquals(121.5895, app.getLongitude(), 0.0005);
	}
}
