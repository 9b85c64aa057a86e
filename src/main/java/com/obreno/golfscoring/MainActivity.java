/*
 * Serves as the launch screen. onCreate loads the layout, calls ApiFacade.fetchConfiguration,
 * binds four buttons and fills one shared PlayerList. Three of the buttons wipe a
 * SharedPreferences store, put the player list and mode-specific extras on an Intent, and start a
 * scoring screen. The fourth only opens the XML reader. The listeners read random and players at
 * click time, so both must be set before any click.
 */
package com.obreno.golfscoring;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.obreno.golfscoring.api.ApiFacade;

import golf.plus.connectapp.R;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
	Random random;
	Button walkingSxS, walkingTotal, checkpoint;
	PlayerList players;
	Button xmlButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		ApiFacade.fetchConfiguration();

		walkingSxS = findViewById(R.id.walkingSxSButton);
		walkingTotal = findViewById(R.id.walkingTotalButton);
		checkpoint = findViewById(R.id.checkpointButton);
		xmlButton = findViewById(R.id.xmlButton);

		// Called before random and players are assigned; this works only because the listeners
		// read them when clicked, after onCreate has finished.
		initializeButtons();
		random = new Random();

		players = new PlayerList();
		players.add("Alex Fairway");
		players.add("Tiger Woods");
		players.add("Kobe Bryant");
		players.add("Sam Birdie");
		players.add("Sebastian Thrun");
		players.add("Derrick Rose");
		players.add("Michael Bloomberg");
		players.add("Sergey Brin");
		players.add("El Buda");
	}

	void initializeButtons() {
		walkingSxS.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("scoresTable",
						MODE_PRIVATE);
				// commit writes synchronously, so the old scores are gone before the next screen
				// is started.
				settings.edit().clear().commit();
				Intent intent = new Intent(MainActivity.this,
						WalkingSxSActivity.class);
				intent.putExtra("HoleNumber", 1); // You are in Hole# ...
				intent.putExtra("GroupNumber", 69); // You are a member of
													// Group...
				intent.putExtra("numHoles", 9);
				intent.putExtra("PlayerList", (Parcelable) players); // PlayerList
				ArrayList<Hole> holes = new ArrayList<Hole>();
				// Holes run 1 to 9, matching numHoles; nextInt(7) + 2 gives pars from 2 (draw 0)
				// up to 8 (draw 6).
				for (int i = 1; i <= 9; i++)
					holes.add(new Hole(i, random.nextInt(7) + 2)); // random pars, as WalkingTotalActivity draws them
				intent.putParcelableArrayListExtra("HolesList", holes);
				startActivity(intent);
			}
		});
		walkingTotal.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("scoresTable",
						MODE_PRIVATE);
				settings.edit().clear().commit();
				Intent intent = new Intent(MainActivity.this,
						WalkingTotalActivity.class);
				intent.putExtra("numHoles", 9);
				intent.putExtra("PlayerList", (Parcelable) players); // PlayerList
				startActivity(intent);
			}
		});
		checkpoint.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checkpoint scoring uses its own store, so clearing it here leaves the walking
				// scores untouched, and the walking buttons leave this one untouched in turn.
				SharedPreferences settings = getSharedPreferences(
						"scoresTableChecking", MODE_PRIVATE);
				settings.edit().clear().commit();
				Intent intent = new Intent(MainActivity.this,
						CheckpointScoringActivity.class);
				intent.putExtra("firstHole", 4); // First hole of the checkpoint
				intent.putExtra("lastHole", 6); // Last hole of the checkpoint
				intent.putExtra("PlayerList", (Parcelable) players); // PlayerList
				startActivity(intent);
			}
		});
		
		xmlButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the XML screen without extras and without clearing any stored scores.
				Intent intent = new Intent(MainActivity.this,
						ReadXMLActivity.class);
				startActivity(intent);
			}
		});
	}

}
