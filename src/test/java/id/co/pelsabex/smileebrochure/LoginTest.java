/*
 * Drives the Login activity through Robolectric. signIn types the two fields and taps the login
 * button, and each test then follows one outcome: a server reply, a failed request, the length
 * check, a saved session file, the start checks, or the options menu. Tests that need a reply run
 * the main looper with waitFor until Login finishes or a dialog shows.
 */
package id.co.pelsabex.smileebrochure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;

public class LoginTest extends AppTest {
	/**
	 * Returns right after the tap, so a test can see the loading state before any reply is read.
	 */
	private Login signIn(String user, String pass) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUser)).setText(user);
		((EditText) login.findViewById(R.id.etPass)).setText(pass);
		login.findViewById(R.id.ivLoginButton).performClick();
		return login;
	}

	@Test
	public void signInStoresTheDivisionAndOpensMainMenu() throws Exception {
		// The password's Base64 "Pz5+eA==" holds + and =, which the app must escape in the query.
		startServer("sales:?>~x:JKT01\n");
		Login login = signIn("sales", "?>~x");
		assertEquals(View.VISIBLE, login.findViewById(R.id.rlLoading).getVisibility());
		waitFor(login::isFinishing);
		assertEquals(MainMenu.class.getName(), nextStarted());
		// JKT01, the third field of the users line, is what must land in the session file.
		assertEquals("JKT01", Files.readString(new File(storage, "filediv.txt").toPath()));
	}

	@Test
	public void wrongPasswordFailsAndTryAgainClearsIt() throws Exception {
		startServer("sales:?>~x:JKT01\n");
		// No users line has this password, so the reply carries no division and sign-in must fail.
		Login login = signIn("sales", "wrong");
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("Login Gagal", shadowOf(dialog()).getTitle());
		// The positive button retries: the password is emptied, the button is clickable again, the
		// overlay is hidden, and no session file is written.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ((EditText) login.findViewById(R.id.etPass)).getText().toString());
		assertTrue(login.findViewById(R.id.ivLoginButton).isClickable());
		assertEquals(View.GONE, login.findViewById(R.id.rlLoading).getVisibility());
		assertFalse(new File(storage, "filediv.txt").exists());
	}

	@Test
	public void noAnswerFailsAndExitOpensSplashEnd() throws Exception {
		// No server is started, so the request fails and must end in the same failure dialog as a
		// wrong password.
		Login login = signIn("sales", "whatever");
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("Login Gagal", shadowOf(dialog()).getTitle());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(SplashEnd.class.getName(), nextStarted());
		assertTrue(login.isFinishing());
	}

	@Test
	public void shortFieldsAreListedAndNothingIsSent() {
		// Both values fail the app's length check, so nothing is sent and no activity starts.
		Login login = signIn("ab", " x ");
		assertEquals("Informasi", shadowOf(dialog()).getTitle());
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message.contains("UserName") && message.contains("Password"));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ((EditText) login.findViewById(R.id.etPass)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.rlLoading).getVisibility());
		assertNull(nextStarted());
	}

	@Test
	public void sessionFileGoesStraightToMainMenu() throws Exception {
		// An existing filediv.txt counts as a session: Login finishes during setup and opens
		// MainMenu with no input.
		storage.mkdirs();
		Files.writeString(new File(storage, "filediv.txt").toPath(), "JKT01");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(MainMenu.class.getName(), nextStarted());
	}

	@Test
	public void missingStorageAndReaderAreReported() {
		assertStartChecks(Login.class);
	}

	@Test
	public void menuExitSignOutAboutAndBack() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The RoboMenu holds the inflated items, so they can be found by id and passed to
		// onOptionsItemSelected directly.
		RoboMenu menu = new RoboMenu(login);
		login.onCreateOptionsMenu(menu);
		login.onOptionsItemSelected(menu.findItem(R.id.about));
		assertEquals(AboutUs.class.getName(), nextStarted());
		login.onOptionsItemSelected(menu.findItem(R.id.signout));
		assertEquals("Apakah anda ingin sign-out?", shadowOf(dialog()).getMessage().toString());
		// A confirmed sign-out from Login starts Login again.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Login.class.getName(), nextStarted());
		login.onBackPressed();
		assertEquals("Apakah anda ingin keluar?", shadowOf(dialog()).getMessage().toString());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(nextStarted());
		login.onOptionsItemSelected(menu.findItem(R.id.exit));
		// A confirmed exit goes through SplashEnd and finishes Login, while the declined back-key
		// exit started nothing.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(SplashEnd.class.getName(), nextStarted());
		assertTrue(login.isFinishing());
	}
}
