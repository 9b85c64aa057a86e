/*
 * Tests login by QR code. The first press on the QR button only asks for the camera permission;
 * once the permission is granted, it starts LiveBarcodeScanningActivity for a result. The test
 * feeds the scanner's camera frames built by frame: one without a code, which leaves it open, and
 * one holding an event id, which finishes it with RESULT_OK. The scanner's result intent is then
 * handed back to the login screen, which logs in with that id and opens the shot-by-shot screen.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import golf.plus.connectapp.R;

@RunWith(AppHost.Runner.class)
public class QrLoginTest extends AppHost {

	/** An NV21 preview frame of the given size that shows a QR code of the text. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// The code is a square as tall as the frame, drawn from the left edge. Columns beyond it
		// stay white.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		// NV21 holds a full-size brightness plane followed by colour data of half that size, so a
		// 640x480 frame needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x < height && qr.get(x, y);
				// Only brightness is set: dark modules are 0 and light ones 255.
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		// A value of 128 in every colour byte means no colour, which leaves a grey image.
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}

	@Test
	public void scannedQrCodeLogsInWithItsEventId() throws Exception {
		ReadXMLActivity login = LoginTest.openLogin();
		login.findViewById(R.id.fab_qr).performClick();
		assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		login.findViewById(R.id.fab_qr).performClick();
		Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).clearNextStartedActivities();
		LiveBarcodeScanningActivity scanner = Robolectric.buildActivity(LiveBarcodeScanningActivity.class, scan)
				.setup().get();
		Camera.Size size = scanner.camera.getParameters().getPreviewSize();
		// A frame holding no code leaves the scanner running.
		shadowOf(scanner.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(scanner.isFinishing());
		shadowOf(scanner.camera).invokePreviewCallback(frame("EWS1", size.width, size.height));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

		// The scanner's result is delivered to the login screen with the same request intent, as
		// if it had returned.
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		WalkingSxSActivity screen = next(login, WalkingSxSActivity.class);
		assertEquals("WS1", screen.gameId);
	}
}
