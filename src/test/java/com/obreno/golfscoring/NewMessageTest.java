/*
 * Checks that a push message raises a "New message" prompt only while a scoring screen is started.
 * A league login opens the walking total screen, a second copy is built from its intent, and
 * MessagingService receives an empty RemoteMessage. Confirming the prompt opens the messages page,
 * with the league, user and code in its URL. Once both screens are stopped, the same message shows
 * no dialog.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppHost.Runner.class)
public class NewMessageTest extends AppHost {

	@Test
	public void pushMessageShowsThePromptWhileTheScreenIsStarted() throws Exception {
		WalkingTotal2Activity started = LoginTest.leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		ActivityController<WalkingTotal2Activity> controller =
				Robolectric.buildActivity(WalkingTotal2Activity.class, started.getIntent()).setup();
		MessagingService service = Robolectric.setupService(MessagingService.class);
		service.onMessageReceived(new RemoteMessage(new Bundle()));
		// idle runs the tasks posted to the main looper, so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New message", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(controller.get()).getNextStartedActivity().getStringExtra("url")
				.contains("/capp/messages.php?league=SPRING&user=ana&code=1234"));

		controller.pause().stop();
		started.onStop(); // the login's own screen
		// The first prompt is cleared so that a null result can only mean no prompt after the
		// stop.
		ShadowAlertDialog.reset();
		service.onMessageReceived(new RemoteMessage(new Bundle()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
