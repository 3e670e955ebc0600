/*
 * Tests the background message service. The first test sends the boot broadcast and checks two
 * things: that the service is started by its action, and that an alarm repeating every 60 seconds
 * is scheduled. It then fires that alarm and checks that the service is started again, this time
 * by class. The second test stores a message from another device, restarts the app's process and
 * launches the app. It then expects notification 100, whose tap intent opens the main activity on
 * tab 2.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The message service: started on boot with its keep-alive alarm, its poll and its notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void bootStartsTheServiceAndAnAlarmKeepsStartingIt() {
		Context app = RuntimeEnvironment.getApplication();
		// Sent through the application; the idle call lets the receiver run before the started
		// service is read.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idle(100);
		assertEquals("com.valvozo.company_18835.CompanyMessageService", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm keepAlive = null;
		// The keep-alive alarm is picked out by its 60 * 1000 = 60000 ms interval. If several
		// alarms match, the last one wins; if none matches, keepAlive stays null and the next
		// assertion throws.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.interval == 60 * 1000) {
				keepAlive = a;
			}
		}
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, keepAlive.type);
		// Firing the alarm must start the service again, this time by explicit component rather
		// than by action.
		alarms.fireAlarm(keepAlive);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CompanyMessageService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void thePollNotifiesTheCompanyChatAndTheNotificationOpensTheChatTab() throws Exception {
		AppDriver.inFront(AppDriver.login("lina", "654321"));
		new OtherDevice("zhangwei", "123456").say(1, "下午三点全体开会");
		// the app's process starts again: its new service polls at once
		AppDriver.restartProcess();
		AppDriver.launch();
		Notification n = AppDriver.notification(100, 5000);
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("张伟：下午三点全体开会", ((TextView) shown.findViewById(R.id.textContent)).getText().toString());
		// The count line reads 1条新消息 for the single message said above.
		assertEquals("1条新消息", ((TextView) shown.findViewById(R.id.textCount)).getText().toString());
		// The intent saved in the notification's PendingIntent is started directly, as a tap on
		// the notification would start it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ValvozoCompanyMainActivity.class.getName(), tap.getComponent().getClassName());
		Activity main = AppDriver.start(tap);
		assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
