/*
 * Drives the Biblioteka and Catalog activities under Robolectric against a local CatalogServer,
 * which every test starts afresh on the sample data or on lines of its own. The helpers open the
 * app through its launcher intent, poll the main looper until loads end, and read or tap grid
 * cells, spinner entries and pager pages. Biblioteka.mainurl is static, so serve must set it
 * before any activity is built.
 */
package info.zensatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CatalogServer;

/** Runs the app's screens against the catalog server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BibliotekaTest {

	/**
	 * Expected both in the alert on the library screen and in the toast a catalog shows before it
	 * closes.
	 */
	static final String OFFLINE = "überprüfen Sie Ihre Internetverbindung!!";
	CatalogServer server;

	@Before
	public void start() throws Exception {
		// Tests that need other data call serve again, which stops this server first.
		serve();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Restarts the stand-in on the sample data, or on the given lines, and points the app at it. */
	void serve(String... lines) throws Exception {
		// Null only on the first call in a test.
		if (server != null) {
			server.stop();
		}
		// Each line becomes one line of a temporary file, so serve("0|Alle", "1|Ohne
		// Bild|t1.png|x|p1.png") gives one group and one catalog whose group field is x.
		server = new CatalogServer(lines.length == 0 ? "stubs/server/catalogs.txt"
				: Files.write(Files.createTempFile("catalogs", ".txt"), Arrays.asList(lines)).toString());
		// Every server binds a new free port, so the url changes with each restart.
		Biblioteka.mainurl = server.url();
	}

	/** Idles the main looper until done holds, for ten seconds at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, ten seconds in all; the sleep lets background loads finish,
		// and idle runs the callbacks they posted to the main thread.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a timeout fails here instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	/** Waits until no progress dialog shows. */
	static void loaded() throws InterruptedException {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Also true when no dialog has been shown yet, or when the latest one is an alert.
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	/** Starts the app through its launcher intent and waits for its loads. */
	static Biblioteka open() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("info.zensatia");
		Biblioteka b = Robolectric.buildActivity(Biblioteka.class, launch).setup().get();
		// Confirms that the manifest makes Biblioteka the launcher activity.
		assertEquals(Biblioteka.class.getName(), launch.getComponent().getClassName());
		loaded();
		return b;
	}

	static GridView grid(Biblioteka b) {
		return b.findViewById(R.id.gridView1);
	}

	static String title(Biblioteka b, int cell) {
		// Child indexes match item positions only while every cell is visible, as with the five
		// sample catalogs.
		return ((TextView) grid(b).getChildAt(cell).findViewById(R.id.textView_scroll)).getText().toString();
	}

	static IntentForResult tap(Biblioteka b, int cell) {
		grid(b).performItemClick(grid(b).getChildAt(cell), cell, grid(b).getItemIdAtPosition(cell));
		// Null unless the click started an activity for a result.
		return shadowOf(b).getNextStartedActivityForResult();
	}

	/** Picks the spinner entry at position and waits for the load it starts. */
	static Spinner pick(Biblioteka b, int position) throws InterruptedException {
		Spinner groups = b.findViewById(R.id.spinner1);
		groups.setSelection(position);
		// Runs the selection listener first; without this, loaded could find no progress dialog
		// yet and return before the load starts.
		shadowOf(Looper.getMainLooper()).idle();
		loaded();
		return groups;
	}

	static Catalog read(int idcat) {
		// Opens the reader directly with an idcat extra, bypassing the grid.
		return Robolectric.buildActivity(Catalog.class, new Intent().putExtra("idcat", idcat)).setup().get();
	}

	@Test
	public void opensTheLibrary() throws Exception {
		Biblioteka b = open();
		// The latest dialog stays the progress dialog after it is dismissed, so its message shows
		// which load ran.
		assertEquals("Lade Kataloge ...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Spinner groups = b.findViewById(R.id.spinner1);
		assertEquals(4, groups.getCount());
		assertEquals("Alle", ((TextView) groups.getSelectedView().findViewById(R.id.textView1)).getText());
		assertEquals(5, grid(b).getChildCount());
		assertEquals("Herbstmode", title(b, 4));
		assertTrue(((LinearLayout) b.findViewById(R.id.banner_bottom1)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void showsThumbnails() throws Exception {
		View cell = grid(open()).getChildAt(0);
		await(() -> cell.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertNotNull(((ImageView) cell.findViewById(R.id.bookimageView1)).getDrawable());
	}

	@Test
	public void filtersByGroup() throws Exception {
		Biblioteka b = open();
		// Selecting a group reloads only the catalogs; the count check shows the groups list is
		// left as it was.
		Spinner groups = pick(b, 2);
		assertEquals(2, grid(b).getChildCount());
		assertEquals("Gartenmöbel", title(b, 0));
		assertEquals("Grillsaison", title(b, 1));
		assertEquals(4, groups.getCount());
	}

	@Test
	public void warnsWithoutConnection() throws Exception {
		// Every request now fails, and myhttp then returns an empty string.
		server.stop();
		open();
		assertEquals(OFFLINE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void opensACatalog() throws Exception {
		Biblioteka b = open();
		IntentForResult started = tap(b, 2);
		assertEquals(100, started.requestCode);
		assertEquals(Catalog.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.intent.getIntExtra("idcat", 0));
		// The interstitial in this test setup reports loaded once loadAd has been called.
		assertTrue(((InterstitialAd) getField(b, "exitinterstitial")).isLoaded());
	}

	@Test
	public void readsACatalog() throws Exception {
		Catalog c = read(1);
		ViewPager pager = c.findViewById(R.id.pager1);
		await(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		assertTrue(pager.getAdapter() instanceof Gad);
		assertEquals(3, pager.getAdapter().getCount());
		// The page indicator keeps its pager in the private field mViewPager.
		assertSame(pager, getField(c.findViewById(R.id.indicator), "mViewPager"));
		assertTrue(((LinearLayout) c.findViewById(R.id.banner_bottom)).getChildAt(0) instanceof AdView);
		assertNotEquals(0, c.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void showsTheInterstitialOnReturn() throws Exception {
		Biblioteka b = open();
		// Delivers the result of the catalog just opened; the interstitial in this test setup
		// reports not loaded after show, so false means show ran.
		shadowOf(b).receiveResult(tap(b, 0).intent, 0, null);
		assertFalse(((InterstitialAd) getField(b, "exitinterstitial")).isLoaded());
	}

	@Test
	public void leavesTheApp() throws Exception {
		Biblioteka b = open();
		SecurityManager old = System.getSecurityManager();
		// Turns System.exit into an exception so the test JVM keeps running; the empty
		// checkPermission lets the old manager be restored.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			b.findViewById(R.id.imageButton1).performClick();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
			// The activity must be finishing before exit is called.
			assertTrue(b.isFinishing());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void ignoresBack() throws Exception {
		Biblioteka b = open();
		// Back is sent as a down and an up event, and the activity must not finish.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(b.isFinishing());
	}

	@Test
	public void keepsWhatItHasWhenRepliesCarryNoData() throws Exception {
		Biblioteka b = open();
		Object before = grid(b).getAdapter();
		// With no server, the load started by pick gets no data.
		server.stop();
		pick(b, 2);
		assertSame(before, grid(b).getAdapter());
		// No alert follows, and the grid keeps its adapter instance.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// A groups reply of five characters is ignored, so the first load still has no groups.
		serve("0|All");
		open();
		assertEquals(OFFLINE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Catalogs still show when that groups reply is ignored, with the spinner left empty.
		serve("0|All", "1|Ohne Gruppen|t1.png|1|p1.png");
		b = open();
		assertEquals("Ohne Gruppen", title(b, 0));
		// No groups reached the spinner, so it has no entries.
		assertEquals(0, ((Spinner) b.findViewById(R.id.spinner1)).getCount());
	}

	@Test
	public void showsNoImageWithoutNumericTag() throws Exception {
		serve("0|Alle", "1|Ohne Bild|t1.png|x|p1.png");
		Biblioteka b = open();
		assertEquals("Ohne Bild", title(b, 0));
		// The group field x is not a number, and the image view is left without a tag.
		assertNull(grid(b).getChildAt(0).findViewById(R.id.bookimageView1).getTag());
	}

	@Test
	public void closesAnEmptyCatalog() throws Exception {
		// No catalog has id 99, so get_cat.php replies with an empty body, and the reader shows
		// the toast and finishes.
		Catalog c = read(99);
		await(c::isFinishing);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}
}
