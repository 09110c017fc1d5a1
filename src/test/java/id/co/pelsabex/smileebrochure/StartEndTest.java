/*
 * Checks the three simple screens. SplashStart shows its image and starts Login no sooner than two
 * seconds after setup. SplashEnd shows its image and, after the same wait, ends the process, which
 * NoExit catches. AboutUs shows a dialog on every fiftieth tap of its image.
 */
package id.co.pelsabex.smileebrochure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartEndTest extends AppTest {

	/**
	 * Both splash screens are checked through the ImageView that is the first child of their
	 * content view.
	 */
	private static int imageOf(android.app.Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void splashStartOpensLoginAfterItsTime() throws Exception {
		long start = System.currentTimeMillis();
		SplashStart splash = Robolectric.buildActivity(SplashStart.class).setup().get();
		assertEquals(R.drawable.ebroch_splashscreen_in, imageOf(splash));
		String next = waitForStart().getComponent().getClassName();
		// Wall-clock time around waitFor shows that the launch came at least 2000 ms after setup
		// began.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(Login.class.getName(), next);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashEndEndsTheProcessAfterItsTime() throws Exception {
		NoExit noExit = new NoExit();
		// NoExit is installed before setup, so the later exit is refused and recorded instead of
		// ending the test JVM.
		System.setSecurityManager(noExit);
		try {
			long start = System.currentTimeMillis();
			SplashEnd splash = Robolectric.buildActivity(SplashEnd.class).setup().get();
			assertEquals(R.drawable.ebroch_splashscreen_out, imageOf(splash));
			waitFor(() -> noExit.exited);
			assertTrue(System.currentTimeMillis() - start >= 2000);
			assertTrue(splash.isFinishing());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void aboutShowsTheHiddenMessageOnEveryFiftiethTap() throws Exception {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		ImageView image = about.findViewById(R.id.ivAbout);
		// Two rounds show that the count starts over after each dialog: 49 taps show nothing, and
		// the fiftieth shows it.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 49; i++) image.performClick();
			assertTrue(dialog() == null || !dialog().isShowing());
			image.performClick();
			assertTrue(dialog().isShowing());
			assertEquals("Thank you :)", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			click(dialog(), DialogInterface.BUTTON_NEGATIVE);
			assertFalse(dialog().isShowing());
		}
	}
}
