/*
 * Launches the start screen with launchApp from AppHost and checks the labels of its four buttons:
 * the three scoring modes and the login entry.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;

import golf.plus.connectapp.R;

@RunWith(AppHost.Runner.class)
public class MainActivityTest extends AppHost {

	@Test
	public void launcherShowsItsFourButtons() {
		MainActivity activity = launchApp();
		assertEquals("Walking shot by shot", ((Button) activity.findViewById(R.id.walkingSxSButton)).getText().toString());
		assertEquals("Walking total", ((Button) activity.findViewById(R.id.walkingTotalButton)).getText().toString());
		assertEquals("Checkpoint", ((Button) activity.findViewById(R.id.checkpointButton)).getText().toString());
		assertEquals("Login", ((Button) activity.findViewById(R.id.xmlButton)).getText().toString());
	}
}
