/*
 * Drives the login screen end to end under Robolectric. The start screen's Login button opens it
 * once the configuration has loaded, and the league, My Plus, event-link, help and Firebase token
 * paths run against the `server` that AppHost exposes. The static helpers chain: openLogin reaches
 * the screen, page finds a login page's view, submitLeague fills and sends the league form, and
 * leagueLogin follows on to the scored screen. Other test classes reuse these helpers. Because
 * logins finish off the main thread, each step polls with waitFor, and results are read from
 * started intents, alert and toast shadows, and the preferences and files the login writes.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obreno.golfscoring.api.ApiFacade;
import com.obreno.golfscoring.controllers.ConfigurationController;
import com.obreno.golfscoring.utils.InAppBrowserActivity;
import com.obreno.golfscoring.utils.InAppBrowserKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import golf.plus.connectapp.R;

@RunWith(AppHost.Runner.class)
public class LoginTest extends AppHost {

	/** The login screen as the start opens it, once the configuration has arrived. */
	static ReadXMLActivity openLogin() throws InterruptedException {
		// launchApp, waitFor, next, context and uploaded are inherited from AppHost.
		MainActivity main = launchApp();
		// The click waits for the My Plus flag: the two-tab layout checked in
		// configurationFlagsShowTheMyPlusTabAndMenuItems is expected only after the configuration
		// has arrived.
		waitFor(() -> ConfigurationController.INSTANCE.getWithLoginMyPlus());
		main.findViewById(R.id.xmlButton).performClick();
		return next(main, ReadXMLActivity.class);
	}

	/**
	 * Returns the view of the first attached fragment of the given type. The login pages are
	 * fragments of one activity, so form fields must be looked up inside that view. If no such
	 * page is attached, it throws AssertionError naming the missing class, which fails the test.
	 */
	static View page(ReadXMLActivity login, Class<? extends Fragment> type) {
		for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.requireView();
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** Fills in the league form and waits for the screen that the login opens. */
	static <T extends android.app.Activity> T leagueLogin(String user, String code, Class<T> screen) throws Exception {
		ReadXMLActivity login = openLogin();
		submitLeague(login, user, code);
		// peekNextStartedActivity leaves the intent queued, so next can still take it afterwards.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, screen);
	}

	/**
	 * The league is always SPRING. Other tests rely on that for the stored upload address, the
	 * messages link and the upload preferences.
	 */
	static void submitLeague(ReadXMLActivity login, String user, String code) throws InterruptedException {
		View form = page(login, LeagueLoginFragment.class);
		((EditText) form.findViewById(R.id.usernameEditText)).setText(user);
		((EditText) form.findViewById(R.id.passwordEditText)).setText(code);
		((EditText) form.findViewById(R.id.leagueEditText)).setText("SPRING");
		form.findViewById(R.id.loginButton).performClick();
		// Returns once the progress bar is no longer visible, which happens for a failed login as
		// well as a successful one. Callers then inspect the alert or the started intent.
		waitFor(() -> login.loginAndDownloadProgressBar.getVisibility() != View.VISIBLE);
	}

	/**
	 * Reads the newest AlertDialog of the whole test. If no new dialog appeared, an older one is
	 * returned, which is why the eid test resets ShadowAlertDialog on each pass.
	 */
	static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The two tabs and both menu flags all come from the configuration that openLogin waited for.
	 */
	@Test
	public void configurationFlagsShowTheMyPlusTabAndMenuItems() throws Exception {
		ReadXMLActivity login = openLogin();
		TabLayout tabs = login.findViewById(R.id.tl_log_options);
		assertEquals(2, tabs.getTabCount());
		assertEquals("My Plus", tabs.getTabAt(1).getText().toString());
		assertTrue(ConfigurationController.INSTANCE.getWithMessaging());
		assertTrue(ConfigurationController.INSTANCE.getWithModifyPairings());
	}

	@Test
	public void wtotLeagueLoginOpensWalkingTotalWithTheEventAndItsAttestScores() throws Exception {
		// The user and code choose which event the server answers with. This pair leads to the
		// walking total screen, on hole 1 of nine.
		WalkingTotal2Activity screen = leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		assertEquals("Spring Medal", ((TextView) screen.findViewById(R.id.tournamentTV)).getText().toString());
		assertEquals(9, screen.holes.size());
		assertEquals(1, screen.currentHole);
		// names: last name upper case, first name capitalised
		assertEquals("GARCIA Ana", screen.players.get(0).getName());
		assertEquals("MARTIN Luis", screen.players.get(1).getName());
		assertTrue(screen.players.get(0).isActiveScore());
		assertTrue(screen.players.get(1).isAttest());
		// Keys join player id, game id, hole and field, so 101_WT1_1_strokes is player 101's
		// strokes on hole 1 of game WT1.
		SharedPreferences vals = context().getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
		assertEquals(5, vals.getInt("101_WT1_1_strokes", 0));
		assertEquals(1, vals.getInt("101_WT1_1_fir", 0));
		assertEquals(230, vals.getInt("101_WT1_1_drive", 0));
		// an attest player's server score is the control, the attest value its strokes
		assertEquals(4, vals.getInt("102_WT1_1_score_control", 0));
		assertEquals(5, vals.getInt("102_WT1_1_strokes", 0));
		// The league's upload address is stored under the league name, without the first eight
		// characters of the server address.
		assertEquals(server.address().substring(8),
				context().getSharedPreferences("leagueUploadURL", Context.MODE_PRIVATE).getString("SPRING", null));
	}

	@Test
	public void wsxsLeagueLoginOpensShotByShotAtTheStartingTeeWithTheShots() throws Exception {
		// This pair starts on hole 2 rather than hole 1, with 4 and 3 shots for the two players.
		WalkingSxSActivity screen = leagueLogin("pablo", "5678", WalkingSxSActivity.class);
		assertEquals(2, screen.currentHole);
		assertEquals(Integer.valueOf(4), screen.totalShotsList.get(0));
		assertEquals(Integer.valueOf(3), screen.totalShotsList.get(1));
		// The shots are written to a file named game, hole and player id (WS1, hole 2, player
		// 201). Each line holds the stroke number, the lie before, the lie after and the distance.
		String progress = new String(Files.readAllBytes(context().getFileStreamPath("WS1_2_201.txt").toPath()));
		assertEquals("1,Tee,Fairway,240\n2,Fairway,Sand,0\n3,Sand,Green,0\n4,Green,Hole,0\n", progress);
	}

	@Test
	public void chptLeagueLoginOpensCheckpointWithTheGroupStrokes() throws Exception {
		CheckpointScoringActivity screen = leagueLogin("carla", "9012", CheckpointScoringActivity.class);
		assertEquals(4, screen.firstHole);
		assertEquals(6, screen.lastHole);
		assertEquals(1, screen.currentGroup);
		SharedPreferences strokes = context().getSharedPreferences("strokesTableCHPT", Context.MODE_PRIVATE);
		assertEquals(6, strokes.getInt("chpt_strokes_1_carla_size", 0));
		assertEquals(6, strokes.getInt("chpt_strokes_1_carla_3", 0));
		assertEquals(3, strokes.getInt("chpt_strokes_2_carla_size", 0));
	}

	@Test
	public void wrongCodeShowsTheServersTextAndNoServerAsksForInternet() throws Exception {
		// the screen re-created, as after a rotation, with its login pages
		ReadXMLActivity login = Robolectric.buildActivity(ReadXMLActivity.class, openLogin().getIntent())
				.setup().recreate().get();
		submitLeague(login, "ana", "0000");
		// The server's own text appears on the line below the alert's heading.
		assertEquals("Incorrect login\nNo account matches these credentials", alertMessage());

		// The property is changed to a local port that nothing listens on, so the next login
		// cannot reach a server. The finally block puts the address back so later tests keep it.
		String address = System.getProperty("golfscoring.server");
		System.setProperty("golfscoring.server", "http://127.0.0.1:1");
		try {
			submitLeague(login, "ana", "1234");
		} finally {
			System.setProperty("golfscoring.server", address);
		}
		assertTrue(alertMessage().startsWith("An internet connection is required."));
		// A failed login starts no activity.
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void myPlusLoginOpensThePortalAndOffersFastLoginNextTime() throws Exception {
		ReadXMLActivity login = openLogin();
		View form = page(login, MyPlusLoginFragment.class);
		((EditText) form.findViewById(R.id.usernameEditText)).setText("ana@example.com");
		((EditText) form.findViewById(R.id.passwordEditText)).setText("secret");
		form.findViewById(R.id.loginButton).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the queue, so the second openLogin starts
		// with an empty queue.
		Intent portal = shadowOf(login).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), portal.getComponent().getClassName());
		assertEquals("https://app.scoring.example/portal/?tk=tk-ana-2026", portal.getStringExtra("url"));

		// A second visit shows the fast-login row with the saved email, and it reuses the saved
		// token.
		ReadXMLActivity again = openLogin();
		View nextForm = page(again, MyPlusLoginFragment.class);
		assertEquals(View.VISIBLE, nextForm.findViewById(R.id.ll_fast_login).getVisibility());
		Button fast = nextForm.findViewById(R.id.b_fast_login);
		assertEquals("ana@example.com", fast.getText().toString());
		fast.performClick();
		assertTrue(shadowOf(again).getNextStartedActivity().getStringExtra("url").endsWith("tk=tk-ana-2026"));
		nextForm.findViewById(R.id.tv_forgot_password).performClick();
		assertEquals(InAppBrowserKt.BASE_FORGOT_PASSWORD_URL, shadowOf(again).getNextStartedActivity().getStringExtra("url"));

		((EditText) nextForm.findViewById(R.id.passwordEditText)).setText("wrong");
		nextForm.findViewById(R.id.loginButton).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Error: Wrong email or password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eidLinkLogsInAndOpensTheEvent() throws Exception {
		// The link path is /login/ followed by an event id. resolveActivity checks that the
		// manifest routes such a browsable link to the login screen.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.scoring.example/login/EWT1"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ReadXMLActivity.class.getName(),
				context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// The flag is cleared first so that it can only turn true again through this start.
		ConfigurationController.INSTANCE.setWithMessaging(false);
		ReadXMLActivity login = Robolectric.buildActivity(ReadXMLActivity.class, link).setup().get();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && ConfigurationController.INSTANCE.getWithMessaging());
		assertTrue(ConfigurationController.INSTANCE.getWithMessaging()); // a cold start by link fetches the configuration too
		WalkingTotal2Activity screen = next(login, WalkingTotal2Activity.class);
		// The screen's gameId drops the leading E of the link's id, while people.eid keeps the id
		// whole.
		assertEquals("WT1", screen.gameId);
		SharedPreferences people = context().getSharedPreferences("people", Context.MODE_PRIVATE);
		assertEquals("EWT1", people.getString("eid", null));
		assertEquals("ana", people.getString("user", null));
	}

	@Test
	public void eidAnswersWithALoginErrorOrCutOffShowAnAlertAndOpenNothing() throws Exception {
		// ECLOSED is answered with a login error and ECUT with a cut-off, and neither may open a
		// screen. The reset on each pass stops the first pass's dialog from ending the second
		// wait.
		for (String eid : new String[] {"ECLOSED", "ECUT"}) {
			ShadowAlertDialog.reset();
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.scoring.example/login/" + eid));
			ReadXMLActivity login = Robolectric.buildActivity(ReadXMLActivity.class, link).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(null, shadowOf(login).peekNextStartedActivity());
			assertTrue(alertMessage(), alertMessage().startsWith(eid.equals("ECLOSED") ? "Incorrect login" : "EXCEPTION"));
		}
	}

	@Test
	public void helpOpensTheLoginHelpPage() throws Exception {
		ReadXMLActivity login = openLogin();
		login.findViewById(R.id.ll_help).performClick();
		Intent help = shadowOf(login).getNextStartedActivity();
		// The help intent is fed to a real InAppBrowserActivity to check that the page is loaded.
		// The WebView is taken as the first child of the content view.
		InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, help).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(InAppBrowserKt.HELP_LOGIN_URL, shadowOf(page).getLastLoadedUrl());
	}

	/** Firebase gives no token here (no Play services), so the token is handed on as the login would. */
	@Test
	public void firebaseTokenIsPostedToTheServerAsAForm() throws Exception {
		ApiFacade.sendFirebaseToken(context(), "ana", "SPRING", "fcm-ana-1", "league");
		// The server stores what it receives in firetokens.txt, which uploaded locates. The stored
		// line puts the token last.
		waitFor(() -> Files.exists(uploaded("firetokens.txt")));
		assertEquals("ana SPRING league fcm-ana-1\n", Files.readString(uploaded("firetokens.txt")));
	}
}
