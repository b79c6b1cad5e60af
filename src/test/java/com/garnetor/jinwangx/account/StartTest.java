/*
 * Drives the app's opening screens against the backend classes: the main screen's tabs and sliding
 * menu, the one-time guide, the work done at start-up, the version check and its download, the
 * settings screen and the in-app web page. Each test starts screens through the Screens helpers
 * and acts on them by view id. Replies arrive asynchronously, so tests poll toasts and static
 * fields instead of asserting at once. setUp clears the static login state before each test, and
 * tearDown lets late replies land before the next test. Tests that change Accounts fields put them
 * back in finally blocks.
 */
package com.garnetor.jinwangx.account;

import static com.garnetor.jinwangx.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.Guide;
import com.garnetor.jinwangx.activity.JumpTo;
import com.garnetor.jinwangx.activity.Login;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MainFragment;
import com.garnetor.jinwangx.activity.MyComments;
import com.garnetor.jinwangx.activity.ProblemActivity;
import com.garnetor.jinwangx.activity.Search;
import com.garnetor.jinwangx.activity.Setting;
import com.garnetor.jinwangx.activity.WriteBlog;
import com.garnetor.jinwangx.common.Common;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

/** The start (issue 6): MainActivity with its menu and tabs, Guide, start-up work, update, Setting, JumpTo. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Before
	public void setUp() {
		// Common.USER and the other login flags are static, so without this a login made in one
		// test would carry into the next.
		reset();
	}

	@After
	public void tearDown() throws Exception {
		// settle pumps the main looper 25 times with 20 ms sleeps, about half a second, so replies
		// still in flight reach this test's screens rather than the next test's.
		settle();
	}

	@Test
	public void startShowsTabsAndMenu() {
		MainActivity main = start(MainActivity.class);
		assertEquals("新闻", text(main, R.id.tvNews));
		assertEquals("直播", text(main, R.id.tvlive));
		assertEquals("版本V1.0", text(main, R.id.menuFragment_tvVersionName));
		assertEquals("亲！你还没有登录喔~", text(main, R.id.menuFragment_tvUserName));
		click(main, R.id.rltBlog);
		// The pager is a static field of MainFragment, which lets the test read the page without a
		// fragment reference; the blog tab selects page 1.
		assertEquals(1, MainFragment.mPager.getCurrentItem());
		// Changing the page directly, with no tab click, checks that the tab colours follow the
		// pager: the live tab gets title_bar_pre and the news tab loses it.
		MainFragment.mPager.setCurrentItem(3); // swipe
		int selected = main.getResources().getColor(R.color.title_bar_pre);
		assertEquals(selected, ((TextView) main.findViewById(R.id.tvlive)).getCurrentTextColor());
		assertFalse(selected == ((TextView) main.findViewById(R.id.tvNews)).getCurrentTextColor());
		click(main, R.id.toggle);
		assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
		// Earlier starts, such as the guide, are still queued; clearing them makes the next read
		// return only the tip-off click's intent.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.tipoff);
		assertEquals(WriteBlog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideShowsOnFirstStartOnly() {
		MainActivity first = start(MainActivity.class);
		Guide guide = follow(first, Guide.class);
		shadowOf(first).clearNextStartedActivities();
		// A second start queues no activity, which shows that the guide is shown once and
		// remembered across starts.
		assertNull(shadowOf(start(MainActivity.class)).getNextStartedActivity());
		// The pages sit in the first child of guide_pageview; the child at index 3 is the page
		// whose tap leads home.
		ViewGroup pages = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.guide_pageview)).getChildAt(0);
		pages.getChildAt(3).performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// REORDER_TO_FRONT brings the existing MainActivity forward instead of stacking a new one
		// over the guide.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void startUpWorkRuns() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = start(MainActivity.class);
		File ad = new File("/mnt/sdcard/JinWang/.img/ad.png");
		// -1 is the default for a missing adIndex, so the wait ends only once start-up has stored
		// the backend's index; the ad image is checked after that.
		assertTrue(waitFor(() -> Common.getUserInfoInt(app, "adIndex", -1) == Accounts.adIndex));
		assertTrue(ad.exists());
		assertTrue(new File("data/data/com.garnetor.jinwangx/databases/jinblogdata.db").exists());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(24.33);
		here.setLongitude(109.41);
		// The simulated network fix is compared exactly because the app copies the same double
		// values into MainActivity's static fields.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		assertTrue(waitFor(() -> MainActivity.localLat == 24.33 && MainActivity.localLng == 109.41));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the current version offers nothing
		// The first back press only warns with a toast; a second press finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedLegacyUserLogsInAtStart() {
		// With saved credentials the app logs in by itself at start, and the toast arrives about
		// 500 ms later, hence the wait; the user fields then come from backend account 3, whose sn
		// becomes the re-password.
		Common.saveUser(RuntimeEnvironment.getApplication(), "13800000003", "123456");
		start(MainActivity.class);
		assertTrue(toast("登录成功"));
		assertEquals("3", Common.USER.getId());
		assertEquals(Accounts.byId(3).sn, Common.USER.getRePassword());
		assertEquals("0", Common.USER.getGender());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() {
		// Mounted storage is needed for the download, and versionCode 2 is above the installed 1,
		// so the check offers an update.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Accounts.versionCode = 2;
		try {
			start(MainActivity.class);
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Accounts.depict, shadowOf(offer).getMessage().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 下载
			// the stand-in's package is not signed like the app: fetched, checked, refused
			assertTrue(toast("安装包校验失败"));
			// A refused package must not be left in the update folder.
			assertFalse(new File("/mnt/sdcard/JinWang/updateApkFile/XWDT.apk").exists());
		} finally {
			// Restored in finally so later tests see no update offer.
			Accounts.versionCode = 1;
		}
	}

	@Test
	public void failedDownloadClosesItsDialogAndSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Accounts.versionCode = 2;
		String url = Accounts.apkUrl;
		// The original address is kept in url and put back in finally together with versionCode.
		Accounts.apkUrl = url + ".gone"; // the stand-in answers 404
		try {
			start(MainActivity.class);
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// After the download button is pressed, the latest dialog is the download's own, and
			// the test checks that it closes once the failure toast shows.
			AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(toast("安装包下载失败"));
			assertFalse(download.isShowing());
		} finally {
			Accounts.versionCode = 1;
			Accounts.apkUrl = url;
		}
	}

	@Test
	public void menuEntriesOpenTheirScreensBehindTheLoginGate() {
		MainActivity main = start(MainActivity.class);
		shadowOf(main).clearNextStartedActivities();
		// entries and screens are parallel arrays: clicking entries[i] must start screens[i], and
		// getNextStartedActivity removes each intent, so each pass sees only its own click. As a
		// guest, three entries lead to Login.
		int[] entries = { R.id.menuFragment_rltSearch, R.id.menuFragment_rltMyComment, R.id.menuFragment_rltSetting,
				R.id.menuFragment_rltProblemBar, R.id.menuFragment_lltUserHead, R.id.menuFragment_rltMyOrder };
		Class<?>[] screens = { Search.class, Login.class, Setting.class, ProblemActivity.class, Login.class, Login.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		LoginHelper.login("13800000001", "123456");
		// After a login the same entry that led to Login opens MyComments.
		click(main, R.id.menuFragment_rltMyComment);
		assertEquals(MyComments.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingShowsCacheAndChecksUpdate() throws Exception {
		new File("/mnt/sdcard/JinWang/cache-test").mkdirs();
		// A 1 MiB file under the app folder makes the reported cache size at least 1.0 M; the size
		// is filled in asynchronously, hence the wait for the trailing M.
		java.nio.file.Files.write(new File("/mnt/sdcard/JinWang/cache-test/a.bin").toPath(), new byte[1024 * 1024]);
		Setting setting = start(Setting.class);
		assertTrue(waitFor(() -> text(setting, R.id.setting_tvSize).endsWith("M")));
		assertTrue(Double.parseDouble(text(setting, R.id.setting_tvSize).replace("M", "")) >= 1.0);
		assertEquals("壹今新闻 1.0版", text(setting, R.id.setting_tvVersion));
		click(setting, R.id.setting_rltClear);
		assertTrue(toast("清空完成"));
		assertFalse(new File("/mnt/sdcard/JinWang/cache-test/a.bin").exists());
		// With versionCode 1 the manual check finds nothing newer and only toasts.
		click(setting, R.id.setting_rltCheckNew);
		assertTrue(toast("当前以是最新版本"));
	}

	@Test
	public void jumpToShowsThePageAndShares() {
		// Emptying the shared list makes index 0 this test's share.
		UMSocialService.SHARED.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JumpTo.class)
				.putExtra("Title", "头条").putExtra("Url", "http://www.portal.example/page/1.html");
		JumpTo jump = start(JumpTo.class, intent);
		WebView web = (WebView) jump.findViewById(R.id.jumpto_wv);
		assertEquals("http://www.portal.example/page/1.html", shadowOf(web).getLastLoadedUrl());
		// Calling the client's hook directly checks that links load inside the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.portal.example/page/2.html");
		assertEquals("http://www.portal.example/page/2.html", shadowOf(web).getLastLoadedUrl());
		click(jump, R.id.titleBar_lltRight);
		// The shared text joins the Title extra and the first Url with four spaces, even though
		// page 2 is showing.
		assertEquals("头条    http://www.portal.example/page/1.html", UMSocialService.SHARED.get(0).get("content"));
		shadowOf(web).pushEntryToHistory("http://www.portal.example/page/1.html");
		shadowOf(web).pushEntryToHistory("http://www.portal.example/page/2.html");
		// With two history entries, back steps the WebView back once and leaves the screen open.
		jump.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(jump.isFinishing());
	}
}
