package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.ScoringServer;

/**
 * The app's host for the tests: the server stand-in on this machine, named by the app's setting and
 * its certificate trusted as a device trusts the server's, and Firebase's init provider started as
 * Android starts the manifest's providers.
 */
public abstract class AppHost {
	static ScoringServer server;

	/**
	 * Runs the tests with the app's own Apache HTTP client whole. A device hands the app Android's
	 * legacy library; Robolectric's framework jar holds only a few of its classes (the TLS socket
	 * factory among them), which would mix with the Maven client and break HTTPS.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Before
	public void startHost() throws Exception {
		if (server == null) {
			server = new ScoringServer(0, Paths.get("stubs/data"), Files.createTempDirectory("stub-uploads"));
			System.setProperty("golfscoring.server", server.address());
			System.setProperty("javax.net.ssl.trustStore", server.keyStore().toString());
			System.setProperty("javax.net.ssl.trustStorePassword", ScoringServer.KEY_STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		FirebaseApp.clearInstancesForTest();
		Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Path uploaded(String name) {
		return server.uploads().resolve(name);
	}

	/** Launches the app as Android does: the manifest's launcher activity with its launch intent. */
	static MainActivity launchApp() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Opens the screen that the given one started last, which must be of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (the server's answers come on other threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
