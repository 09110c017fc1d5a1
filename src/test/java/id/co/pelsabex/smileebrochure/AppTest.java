package id.co.pelsabex.smileebrochure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BrochureServer;

/** Device state and waiting shared by the tests: storage mounted and the PDF reader installed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	BrochureServer server;
	File storage;

	@Before
	public void deviceReady() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.rimage.signal.pdfreader";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
		storage = new File(Environment.getExternalStorageDirectory() + "/SMiLeEBrochure/");
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Starts the server stand-in on url_main's port, serving the served folder. */
	void startServer(String users) throws Exception {
		File file = served.newFile("users.txt");
		Files.writeString(file.toPath(), users);
		server = new BrochureServer(8089, served.getRoot().toPath(), file.toPath());
	}

	/** Runs the main looper until cond holds: background threads and AsyncTasks finish meanwhile. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** The class of the next activity started, or the data of an intent with no class. */
	static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
	}

	/** Waits for the next activity started. */
	static Intent waitForStart() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Both start checks: no storage, then no PDF reader, each with its dialog and buttons. */
	static void assertStartChecks(Class<? extends Activity> type) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.rimage.signal.pdfreader");
		Robolectric.buildActivity(type).setup();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		AlertDialog noStorage = (AlertDialog) shown.get(0), noReader = (AlertDialog) shown.get(1);
		assertTrue(shadowOf(noStorage).getMessage().toString().contains("tidak menemukan sdcard"));
		assertTrue(shadowOf(noReader).getMessage().toString().contains("aplikasi pendukung"));
		click(noReader, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.rimage.signal.pdfreader", nextStarted());
		click(noStorage, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(SplashEnd.class.getName(), nextStarted());
	}

	/** Refuses System.exit, so that a job that ends the process leaves the test JVM running. */
	static class NoExit extends SecurityManager {
		volatile boolean exited;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			exited = true;
			throw new SecurityException("System.exit refused in tests");
		}
	}
}
