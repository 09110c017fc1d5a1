/*
 * Drives MainMenu, the tile screen built from filelist.txt in external storage, through
 * Robolectric. Helpers seed storage with the list, PDFs and JPEG thumbnails, then read back which
 * drawable each tile shows, the latest toast, and the view intent a tap fires. The tests cover the
 * start notification, tile layout, syncing the list from the server, downloading and updating one
 * document, presentation mode, the missing-viewer path, the menus and the rotating background.
 * Network steps run in the background, so the tests loop the main looper with waitFor until a
 * toast, dialog or started activity appears.
 */
package id.co.pelsabex.smileebrochure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class MainMenuTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads back the ongoing notification that MainMenu posts on start and that must be gone after
	 * sign-out or exit.
	 */
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	/**
	 * Writes the list MainMenu reads at start, one name per line; the folder is created first
	 * because setup only computes its path.
	 */
	private void storeList(String list) throws Exception {
		storage.mkdirs();
		Files.writeString(new File(storage, "filelist.txt").toPath(), list);
	}

	/**
	 * The modification time is what the update check compares with the server's Last-Modified
	 * header; 0 sets it to the epoch. The file is returned so tests can check its path and
	 * content.
	 */
	private static File write(File file, String text, long modified) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		file.setLastModified(modified);
		return file;
	}

	/**
	 * An 8 by 6 all-black JPEG is enough for the app to decode a real thumbnail.
	 */
	private static void writeJpg(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	private MainMenu start() {
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/** The drawable resource a tile shows, or 0 for a decoded thumbnail. */
	private static int tileImage(MainMenu main, int i) {
		// Robolectric reports -1 when a drawable was not created from a resource id.
		int res = shadowOf(main.ivThumbnailPlaceHolder[i].getDrawable()).getCreatedFromResId();
		return res == -1 ? 0 : res;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A stored PDF must open as a view intent on the file URI of its local copy, with the PDF MIME
	 * type.
	 */
	private static void assertOpens(File pdf, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals(Uri.fromFile(pdf), intent.getData());
	}

	@Test
	public void startPostsTheNotificationAndSaysTheMode() throws Exception {
		storeList("Doc\n");
		start();
		// The lookup uses a null tag and the launcher icon id, the id the notification is posted
		// under.
		Notification n = shadowOf(notifications).getNotification(null, R.drawable.ic_launcher);
		assertEquals("SMiLe e-Brochure", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainMenu.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(toast().startsWith("Mode Non Presentasi"));
	}

	@Test
	public void startChecksStorageAndReader() throws Exception {
		storeList("Doc\n");
		assertStartChecks(MainMenu.class);
	}

	@Test
	public void storedListGivesOneTileEachTwoToARow() throws Exception {
		// The three names cover three tile states: Alpha has a PDF and a thumbnail, Beta has only
		// a PDF, and Gamma has only a thumbnail. A thumbnail without its PDF still shows the
		// not-downloaded drawable.
		storeList("Alpha\nBeta\nGamma\n");
		write(new File(storage, "Alpha.pdf"), "%PDF", 0);
		writeJpg(new File(storage, "thumbs/Alpha.jpg"));
		write(new File(storage, "Beta.pdf"), "%PDF", 0);
		writeJpg(new File(storage, "thumbs/Gamma.jpg"));
		MainMenu main = start();
		assertEquals(0, tileImage(main, 0));
		assertEquals(R.drawable.ebroch_nothumb, tileImage(main, 1));
		assertEquals(R.drawable.ebroch_notdownload, tileImage(main, 2));
		LinearLayout rows = main.findViewById(R.id.llIconContainer);
		// Three tiles at two per row give two rows, and the last row also has two children.
		assertEquals(2, rows.getChildCount());
		assertEquals(2, ((LinearLayout) rows.getChildAt(1)).getChildCount());
		// The text box lists the names, followed by a count line.
		assertEquals("Alpha\nBeta\nGamma\n> Items : 3", ((EditText) main.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void syncStoresTheServerListSortedAndBuildsTiles() throws Exception {
		// The users file is empty because only the list and file routes of the served folder are
		// used here.
		startServer("");
		// The server list is unsorted and mixes case. The stored copy must read alpha, beta,
		// Gamma, an order that ignores case; plain string order would put Gamma first, since 'G'
		// sorts before 'a'.
		write(new File(served.getRoot(), "filelist.txt"), "beta\nGamma\nalpha\n", 0);
		MainMenu main = start();
		// With no stored list, MainMenu asks at start whether to download from the server.
		assertEquals("Download data dari server?", shadowOf(dialog()).getMessage().toString());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Refresh berhasil.".equals(toast()));
		assertEquals("alpha\nbeta\nGamma\n", Files.readString(new File(storage, "filelist.txt").toPath()));
		assertEquals(3, main.ivThumbnailPlaceHolder.length);
		assertTrue(((EditText) main.findViewById(R.id.editText1)).getText().toString().endsWith("> Items : 3"));
		assertEquals(View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
	}

	@Test
	public void declinedFailedOrEmptySyncKeepsTheStoredList() throws Exception {
		// Three refresh attempts against a stored list: one declined, one failing because the
		// folder has no filelist.txt and so answers 404, and one served with an empty body. None
		// of them may replace the list or the tiles.
		startServer("");
		storeList("Keep\n");
		MainMenu main = start();
		View refresh = main.findViewById(R.id.btnRefresh);
		// The refresh button asks the same question; declining it must leave no loading overlay
		// showing.
		refresh.performClick();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
		refresh.performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast().startsWith("Refresh gagal"));
		// The reset keeps the next wait from being met by the earlier failure toast; afterwards
		// the latest toast is null, hence the null check below.
		ShadowToast.reset();
		// An empty filelist.txt now answers 200 with no body, and an empty list must also count as
		// a failed refresh.
		write(new File(served.getRoot(), "filelist.txt"), "", 0);
		refresh.performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast() != null && toast().startsWith("Refresh gagal"));
		assertEquals("Keep\n", Files.readString(new File(storage, "filelist.txt").toPath()));
		assertEquals(1, main.ivThumbnailPlaceHolder.length);
	}

	@Test
	public void tapOnMissingDocumentDownloadsAndOpensIt() throws Exception {
		startServer("");
		// The document name contains a space, which must survive into the request and into both
		// local file names.
		write(new File(served.getRoot(), "Doc A.pdf"), "%PDF-1.4 brochure", 0);
		writeJpg(new File(served.getRoot(), "Doc A.jpg"));
		storeList("Doc A\n");
		MainMenu main = start();
		// A tap on a tile with no local PDF asks to download it. Confirming downloads both files,
		// stores the JPEG under thumbs and opens the PDF.
		main.ivThumbnailPlaceHolder[0].performClick();
		assertEquals("Dokumen belum dimiliki, download sekarang?", shadowOf(dialog()).getMessage().toString());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		File pdf = new File(storage, "Doc A.pdf");
		assertOpens(pdf, waitForStart());
		assertEquals("%PDF-1.4 brochure", Files.readString(pdf.toPath()));
		assertArrayEquals(Files.readAllBytes(new File(served.getRoot(), "Doc A.jpg").toPath()),
				Files.readAllBytes(new File(storage, "thumbs/Doc A.jpg").toPath()));
		// Once downloaded, the tile switches to the decoded thumbnail.
		assertEquals(0, tileImage(main, 0));
	}

	@Test
	public void downloadKeepsNoFileTheServerLacksNorOneOutsideTheFolder() throws Exception {
		startServer("");
		// The served folder is empty, so both names get 404. Missing is absent, and ../x is
		// refused because the name holds a slash. No partial file may be left in storage, and none
		// one level up, where ../x would resolve to x.pdf.
		storeList("Missing\n../x\n");
		MainMenu main = start();
		for (int i = 0; i < 2; i++) {
			main.ivThumbnailPlaceHolder[i].performClick();
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			// The loading overlay going away marks the end of the failed download.
			waitFor(() -> main.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
			assertEquals(R.drawable.ebroch_notdownload, tileImage(main, i));
			assertNull(nextStarted());
		}
		assertFalse(new File(storage, "Missing.pdf").exists());
		assertFalse(new File(storage, "thumbs/Missing.jpg").exists());
		assertFalse(new File(storage.getParentFile(), "x.pdf").exists());
	}

	@Test
	public void downloadedTileOffersOpenUpdateCheckAndDownloadAgain() throws Exception {
		startServer("");
		long now = System.currentTimeMillis();
		// The server copy is one hour old (now minus 3600000 ms) and the local copy one day old
		// (now minus 86400000 ms), so the update check finds the server newer.
		write(new File(served.getRoot(), "Doc.pdf"), "new", now - 3600_000);
		File pdf = write(new File(storage, "Doc.pdf"), "old", now - 86400_000);
		storeList("Doc\n");
		MainMenu main = start();
		View tile = main.ivThumbnailPlaceHolder[0];

		tile.performClick();
		// A tile with a local PDF shows an options dialog: positive opens, neutral checks for an
		// update, and negative downloads again.
		assertEquals("Pilihan:", shadowOf(dialog()).getTitle());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertOpens(pdf, waitForStart());

		tile.performClick();
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		// The update check runs in the background and then asks; declining opens the old copy
		// unchanged.
		waitFor(() -> "Dokumen Update".equals(shadowOf(dialog()).getTitle()));
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertOpens(pdf, waitForStart());
		assertEquals("old", Files.readString(pdf.toPath()));

		tile.performClick();
		// Download again replaces the local content with the server's and then opens it.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertOpens(pdf, waitForStart());
		assertEquals("new", Files.readString(pdf.toPath()));

		// The local copy is now newer than the server's: it opens with no update dialog.
		tile.performClick();
		AlertDialog options = dialog();
		click(options, DialogInterface.BUTTON_NEUTRAL);
		assertOpens(pdf, waitForStart());
		// The latest dialog is still the options dialog, so no update dialog was created.
		assertEquals(options, dialog());
	}

	@Test
	public void presentationModeOpensDocumentsStraightAway() throws Exception {
		File pdf = write(new File(storage, "Doc.pdf"), "%PDF", 0);
		storeList("Doc\n");
		MainMenu main = start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.mode));
		// Confirming the mode question turns on presentation mode. In it a tap opens the PDF with
		// no options dialog, shown by the latest dialog still being the mode dialog.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(toast().startsWith("Mode Presentasi"));
		AlertDialog modeDialog = dialog();
		main.ivThumbnailPlaceHolder[0].performClick();
		assertOpens(pdf, waitForStart());
		assertEquals(modeDialog, dialog());

		main.onOptionsItemSelected(menu.findItem(R.id.mode));
		// Declining switches back, and a tap then shows the options dialog again and starts
		// nothing.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(toast().startsWith("Mode Non Presentasi"));
		main.ivThumbnailPlaceHolder[0].performClick();
		assertEquals("Pilihan:", shadowOf(dialog()).getTitle());
		assertNull(nextStarted());
	}

	@Test
	public void noPdfViewerOffersOneFromTheStore() throws Exception {
		write(new File(storage, "Doc.pdf"), "%PDF", 0);
		storeList("Doc\n");
		MainMenu main = start();
		// With checkActivities on, starting an intent that no activity resolves fails, as the PDF
		// view intent does here, and the app must answer with this dialog. It is turned off before
		// the store button so the market intent can start.
		shadowOf(app).checkActivities(true);
		main.ivThumbnailPlaceHolder[0].performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Aplikasi pembuka pdf tidak ditemukan", shadowOf(dialog()).getTitle());
		shadowOf(app).checkActivities(false);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.rimage.signal.pdfreader", nextStarted());
	}

	@Test
	public void menuSignOutExitAboutAndBack() throws Exception {
		storeList("Doc\n");
		// The session file must be deleted by sign-out, together with the notification.
		File session = write(new File(storage, "filediv.txt"), "JKT01", 0);
		MainMenu main = start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.about));
		assertEquals(AboutUs.class.getName(), nextStarted());
		main.onOptionsItemSelected(menu.findItem(R.id.signout));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(notifications).getNotification(null, R.drawable.ic_launcher));
		assertFalse(session.exists());
		assertEquals(Login.class.getName(), nextStarted());
		assertTrue(main.isFinishing());

		// A second instance tests the exit from the back key. Exit calls System.exit, which NoExit
		// refuses by throwing, so the click itself throws SecurityException.
		main = start();
		main.onBackPressed();
		assertEquals("Apakah anda ingin keluar?", shadowOf(dialog()).getMessage().toString());
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			fail("exit should end the process");
		} catch (SecurityException expected) {
			assertTrue(noExit.exited);
		} finally {
			// The manager is cleared in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		// These effects must already have happened by the time exit was attempted.
		assertNull(shadowOf(notifications).getNotification(null, R.drawable.ic_launcher));
		assertEquals(SplashEnd.class.getName(), nextStarted());
		assertTrue(main.isFinishing());
	}

	@Test
	public void longPressMenuOffersFourItemsEachWithItsToast() throws Exception {
		storeList("Doc\n");
		MainMenu main = start();
		// A ContextMenuBuilder lets the tile fill its long-press menu without a real long press.
		ContextMenuBuilder menu = new ContextMenuBuilder(main);
		main.ivThumbnailPlaceHolder[0].createContextMenu(menu);
		assertEquals(4, menu.size());
		String[] toasts = {"Membuka file", "Cek Update", "Download Ulang", "Hapus File"};
		// Each of the four items must be handled, returning true, and show its own toast in menu
		// order.
		for (int i = 0; i < 4; i++) {
			assertTrue(main.onContextItemSelected(menu.getItem(i)));
			assertEquals(toasts[i], toast());
		}
	}

	@Test
	public void backgroundTurnsThroughTheSlides() throws Exception {
		storeList("Doc\n");
		MainMenu main = start();
		View container = main.findViewById(R.id.rlMenuContainer);
		int before = shadowOf(container.getBackground()).getCreatedFromResId();
		// The first slide comes after a delay, so the starting background differs from it, and
		// waitFor runs the looper until the change lands.
		assertNotEquals(R.drawable.slideebrochure_1, before);
		waitFor(() -> shadowOf(container.getBackground()).getCreatedFromResId() == R.drawable.slideebrochure_1);
		int[] next = {R.drawable.slideebrochure_2, R.drawable.slideebrochure_3, R.drawable.slideebrochure_1};
		// Running changeBackground by hand steps through the slides: 1 goes to 2, 2 goes to 3, and
		// 3 wraps back to 1.
		for (int slide : next) {
			main.changeBackground.run();
			assertEquals(slide, shadowOf(container.getBackground()).getCreatedFromResId());
		}
	}
}
