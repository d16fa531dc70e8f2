/*
 * Robolectric tests that drive MainActivity through its lifecycle against a shadowed
 * PackageManager and check the app list it shows and the intents it fires. install registers fake
 * packages and apk makes files of a given length for their size column. start builds the activity,
 * and waitForList pumps the main looper until the loading dialog closes. rows renders every
 * adapter row as one string, which the tests compare with expected lists. Packages must be
 * installed before start, and waitForList must follow any step that rebuilds the list.
 */
package net.sollero.touchcleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	private PackageManager pm;

	@Before
	public void setUp() {
		pm = RuntimeEnvironment.getApplication().getPackageManager();
	}

	/**
	 * The label goes in nonLocalizedLabel so it needs no string resource, and sourceDir names the
	 * file whose length the size column reports.
	 */
	private void install(String pkg, String label, String version, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = sourceDir;
		shadowOf(pm).installPackage(info);
	}

	private String apk(String name, int bytes) throws Exception {
		File f = dir.newFile(name);
		// setLength gives the file an exact byte count without writing content. Going by the
		// expected rows, 1536 bytes show as 1 KB and 3000 as 2 KB, which is whole-KiB truncation:
		// 3000 / 1024 = 2.
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) { raf.setLength(bytes); }
		return f.getPath();
	}

	/** Starts MainActivity as the launcher does and waits until its loading dialog closes. */
	private ActivityController<MainActivity> start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitForList();
		return c;
	}

	private void waitForList() {
		// Must run after the activity has shown its loading dialog, because the loop reads that
		// dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Up to 500 rounds of 10 ms, about 5 s. The sleep gives the background loader time to
		// finish, and idle then runs whatever it posted to the main thread, including the close.
		for (int i = 0; i < 500 && loading.isShowing(); i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("loading dialog closed", loading.isShowing());
	}

	/** Each row as the user sees it: "label (ver.X) | package | N KB". */
	private List<String> rows(MainActivity a) {
		ListView list = a.findViewById(R.id.listView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView inflates a fresh row, so this reads the adapter's data whether or
			// not the row is on screen.
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.IconDisplay)).getDrawable());
			rows.add(((TextView) row.findViewById(R.id.ProcessName)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.PackageName)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.FileSize)).getText());
		}
		return rows;
	}

	@Test
	public void listsUserAppsSortedWithVersionPackageAndSize() throws Exception {
		install("com.example.beta", "Beta", "2.0", apk("beta.apk", 1536));
		install("com.example.alpha", "alpha", "1.1", apk("alpha.apk", 3000));
		// This path is never created, so the expected row shows 0 KB.
		install("com.example.charlie", "Charlie", "3", dir.getRoot() + "/gone.apk");
		// A package under /system/app that the expected rows leave out.
		install("com.android.settings", "Settings", "15", "/system/app/Settings.apk");

		MainActivity a = start().get();

		// A lower-case label sorts among the upper-case ones; this app itself is listed too.
		assertEquals(List.of("alpha (ver.1.1) | com.example.alpha | 2 KB",
				"Beta (ver.2.0) | com.example.beta | 1 KB",
				"Charlie (ver.3) | com.example.charlie | 0 KB",
				"TouchCleaner (ver.1.0) | net.sollero.touchcleaner"), cut(rows(a)));
		// The hint toast is expected once the list has loaded.
		assertEquals("long click, to show App info", ShadowToast.getTextOfLatestToast());
	}

	/** Drops this app's own size, which is that of the build's resource apk. */
	private static List<String> cut(List<String> rows) {
		// Only the own app's trailing " | N KB" is stripped, because that size depends on the
		// build output. Other rows keep it.
		rows.replaceAll(r -> r.startsWith("TouchCleaner") ? r.replaceAll(" \\| \\d+ KB$", "") : r);
		return rows;
	}

	private View laidOutRow(MainActivity a, int pos) {
		ListView list = a.findViewById(R.id.listView);
		// getChildAt sees only rows the ListView has laid out, so the activity must already be
		// visible, which setup makes it.
		assertTrue(list.getChildCount() > pos);
		return list.getChildAt(pos);
	}

	@Test
	public void tapAsksAndroidToUninstallThatAppAndDropsItsRowOnceDone() {
		install("com.example.alpha", "alpha", "1", "/data/app/alpha.apk");
		MainActivity a = start().get();
		ListView list = a.findViewById(R.id.listView);

		// Taps position 0, the alpha row, which sorts ahead of TouchCleaner.
		list.performItemClick(laidOutRow(a, 0), 0, 0);

		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
		assertEquals("package:com.example.alpha", started.intent.getDataString());
		// Android delivers no result for a negative request code, and the uninstaller
		// sends RESULT_OK only when asked to return a result.
		assertTrue(started.requestCode >= 0);
		assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

		// The user confirms: the app is gone, and the list is rebuilt once, without it.
		shadowOf(pm).deletePackage("com.example.alpha");
		// Hands the result to the activity as if the uninstaller returned it. The package is
		// deleted first, so the rebuilt list can no longer find it.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitForList();
		assertEquals(List.of("TouchCleaner (ver.1.0) | net.sollero.touchcleaner"), cut(rows(a)));
	}

	@Test
	public void longPressOpensAppInfoAndIsConsumed() {
		install("com.example.alpha", "alpha", "1", "/data/app/alpha.apk");
		MainActivity a = start().get();

		assertTrue(laidOutRow(a, 0).performLongClick());

		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
		assertEquals("package:com.example.alpha", started.getDataString());
		// A second started activity would mean the long press also fell through to the item click.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void comingBackRebuildsTheListFromWhatIsInstalledNow() {
		install("com.example.alpha", "alpha", "1", "/data/app/alpha.apk");
		install("com.example.beta", "Beta", "2", "/data/app/beta.apk");
		ActivityController<MainActivity> c = start();

		// The package disappears while the activity is stopped, so only the reload on restart can
		// drop its row.
		c.pause().stop();
		shadowOf(pm).deletePackage("com.example.alpha");
		c.restart().resume();
		waitForList();

		assertEquals(List.of("Beta (ver.2) | com.example.beta | 0 KB",
				"TouchCleaner (ver.1.0) | net.sollero.touchcleaner"), cut(rows(c.get())));
	}

	@Test
	public void startingAgainWhileTheFirstLoaderRunsLeavesNoDialogOpen() {
		install("com.example.alpha", "alpha", "1", "/data/app/alpha.apk");
		// Nothing idles the main looper until visible(), so the first loader's CLOSE_LOADING
		// is still queued when the activity stops and starts again.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
		Dialog first = ShadowDialog.getLatestDialog();
		// visible() idles the looper, which runs the queued close from the first loader along with
		// the work from the restart.
		c.stop().restart().resume().visible();
		waitForList();

		assertFalse("first loading dialog closed", first.isShowing());
		assertEquals(List.of("alpha (ver.1) | com.example.alpha | 0 KB",
				"TouchCleaner (ver.1.0) | net.sollero.touchcleaner"), cut(rows(c.get())));
	}

	@Test
	public void backFinishesTheActivity() {
		MainActivity a = start().get();
		// Back must finish the activity rather than leave it running.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
