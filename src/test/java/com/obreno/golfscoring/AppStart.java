package com.obreno.golfscoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreno.golfscoring.controllers.ConfigurationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the app in its host, Robolectric, against the server stand-in, and writes what the start
 * screen shows: target/start/launcher.png and its visible texts in target/start/launcher.txt.
 * Run by the README's start command; it is not one of the tests.
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

	@Test
	public void start() throws Exception {
		MainActivity activity = launchApp();
		waitFor(() -> ConfigurationController.INSTANCE.getWithLoginMyPlus());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Path out = Files.createDirectories(Paths.get("target/start"));
		try (OutputStream png = new FileOutputStream(out.resolve("launcher.png").toFile())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		Files.writeString(out.resolve("launcher.txt"), texts);
		System.out.print("Start screen written to target/start/launcher.png; its texts:\n" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
