/*
 * Drives the live-room screens under Robolectric against the in-process backend, one job per test:
 * it logs a reporter or a reader in, builds activities, clicks their views and feeds picker or
 * crop results back through shadows. Each check then compares what the screens show with the
 * backend's Live lists. idleUntil polls until a condition holds, so asynchronous replies and
 * delayed work have landed before asserting. Several tests swap a backend route for a failing or
 * blank one and then restore the route that Backend.route returned. The reporter owns the seeded
 * rooms the editing tests use; the reader does not, so the input bar stays hidden for that user.
 */
package com.garnetor.jinwangx.live;

import static com.garnetor.jinwangx.TestUtil.pull;
import static com.garnetor.jinwangx.TestUtil.idleUntil;
import static com.garnetor.jinwangx.live.LiveScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnetor.jinwangx.LiveCreateActivity;
import com.garnetor.jinwangx.LiveUpdateActivity;
import com.garnetor.jinwangx.LoginHelper;
import com.garnetor.jinwangx.MyLiveActivity;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.TestUtil;
import com.garnetor.jinwangx.activity.LiveNewsActivity;
import com.garnetor.jinwangx.activity.MainActivity;
import com.garnetor.jinwangx.activity.MainFragment;
import com.garnetor.jinwangx.bean.LiveCommentEntity;
import com.garnetor.jinwangx.bean.LiveDetailEntity;
import com.garnetor.jinwangx.bean.LiveEntity;
import com.garnetor.jinwangx.bean.Userinfo;
import com.garnetor.jinwangx.photo.SelectPhotoActivity;
import com.garnetor.jinwangx.photo.SendPhotoActivity;
import com.garnetor.jinwangx.video.LiveVideoActivity;
import com.garnetor.jinwangx.widget.EaseChatInputMenu;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.Backend;
import backend.Live;

/** Tests of the jobs of the live rooms (issue 13, jobs 17-29), through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	/**
	 * Set by reporter() and reader() so tests can compare ids with the logged-in user; each stays
	 * null until its helper runs.
	 */
	Userinfo reporter, reader;

	@Before
	public void setUp() {
		// Runs before each test, so every screen built later has a backend to send its requests
		// to.
		TestUtil.startBackend();
	}

	/** Logs the reporter (user 2, who owns the seeded rooms) in. */
	Userinfo reporter() {
		// The assignment both stores the logged-in user in the field and returns it.
		return reporter = LoginHelper.login("13800000002", "123456");
	}

	Userinfo reader() {
		return reader = LoginHelper.login("13800000001", "123456");
	}

	@Test
	public void job17_liveTabPagesAndOpensARoom() throws Exception {
		reporter();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 3 of the main pager holds the live list; switching to it before looking the list up
		// makes that page load its rooms.
		MainFragment.mPager.setCurrentItem(3);
		PullToRefreshListView list = main.findViewById(R.id.live_fragment);
		// The first page holds at most ten rooms; the min covers a backend seeded with fewer.
		assertTrue(idleUntil(() -> rows(list) == Math.min(10, Live.rooms.size())));
		// Pulling with true asks for the next page, so the list should grow to at most twenty
		// rows.
		pull(list, true);
		assertTrue(idleUntil(() -> rows(list) == Math.min(20, Live.rooms.size())));
		ListView lv = list.getRefreshableView();
		// Positions include header views, so data row 10 is the eleventh room, the first of page
		// two; it must match Live.rooms.get(10), which shows the list keeps the backend's order.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 10, 0);
		Intent room = next(main);
		assertEquals(LiveNewsActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(Live.rooms.get(10).title, ((LiveEntity) room.getSerializableExtra("live")).getTitle());
		// The room screen must be given the logged-in user as well as the room.
		assertEquals(reporter.getId(), ((Userinfo) room.getSerializableExtra("user")).getId());
	}

	/** A next page that fails keeps the rooms shown, and the next pull asks for that page again. */
	@Test
	public void job17_18_aFailedNextPageKeepsTheRoomsShown() throws Exception {
		reporter();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragment.mPager.setCurrentItem(3);
		Activity my = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
		// The same failure checks run on the live tab list and on the own-rooms list, each against
		// its own request path.
		PullToRefreshListView[] lists = { main.findViewById(R.id.live_fragment), my.findViewById(R.id.live_fragment) };
		String[] paths = { "/app/live/teletextList", "/app/live/myTeletextList" };
		for (int i = 0; i < 2; i++) {
			PullToRefreshListView list = lists[i];
			String path = paths[i];
			// Waiting for settled makes sure no request is still in flight, so the failing route
			// only answers the pull below.
			assertTrue(idleUntil(() -> rows(list) == 10 && TestUtil.settled()));
			// Backend.route returns the route it replaced, kept here to be put back once the
			// failure has been seen.
			Backend.Route real = Backend.route(path, q -> {
				throw new java.io.IOException("network down");
			});
			ShadowToast.reset();
			pull(list, true);
			assertTrue(idleUntil(() -> toast("请求失败！")));
			Backend.route(path, real);
			// A failed page must leave the list visible with its ten rows instead of clearing it.
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(10, rows(list));
			pull(list, true);
			// Reaching twenty rows after the route is restored shows that the failed page was not
			// counted as loaded, so the same page is asked for again.
			assertTrue(idleUntil(() -> rows(list) == Math.min(20, Live.rooms.size())));
		}
	}

	@Test
	public void job18_myRoomsFromTheMenuAndItsCreateButton() {
		reporter();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menuItem = main.findViewById(R.id.menuFragment_rltMyliveBar);
		assertEquals(View.VISIBLE, menuItem.getVisibility());
		menuItem.performClick();
		Intent mine = next(main);
		assertEquals(MyLiveActivity.class.getName(), mine.getComponent().getClassName());
		// Building the screen from the intent the menu started carries over any extras the menu
		// put in it.
		Activity my = Robolectric.buildActivity(MyLiveActivity.class, mine).setup().get();
		PullToRefreshListView list = my.findViewById(R.id.live_fragment);
		// Counts the rooms the reporter owns; the first page shows up to ten of them, and its
		// first row must be one of them.
		long own = Live.rooms.stream().filter(r -> r.userid == reporter.getId()).count();
		assertTrue(idleUntil(() -> rows(list) == Math.min(10, own)));
		assertEquals(reporter.getId(), ((LiveEntity) item(list, 0)).getUserid());
		my.findViewById(R.id.right_text).performClick();
		assertEquals(LiveCreateActivity.class.getName(), next(my).getComponent().getClassName());
	}

	@Test
	public void job19_reporterCreatesARoomWithAnAlbumCover() {
		reporter();
		Activity create = Robolectric.buildActivity(LiveCreateActivity.class).setup().get();
		((EditText) create.findViewById(R.id.live_etTitle)).setText("新春灯会");
		((EditText) create.findViewById(R.id.live_etContent)).setText("灯会现场");
		// Clicking the image grid opens a choice popup; pick chooses the album entry, which starts
		// a content picker.
		create.findViewById(R.id.live_gvImg).performClick();
		pick("相册");
		Intent album = next(create);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Feeding the picked image back makes the screen start a crop request, whose result
		// carries the cover as a bitmap in the "data" extra.
		shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = next(create);
		Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cover));
		create.findViewById(R.id.titleBar_btnRight).performClick();
		assertTrue(idleUntil(() -> create.isFinishing()));
		assertTrue(toast("提交成功"));
		// The new room is expected at index 0, so the backend puts new rooms first; it starts with
		// status 0 and its cover saved under a .jpg name.
		Live.Room room = Live.rooms.get(0);
		assertEquals("新春灯会", room.title);
		assertEquals("灯会现场", room.desc);
		assertEquals(reporter.getId(), room.userid);
		assertEquals(0, room.status);
		assertTrue(room.livebg.endsWith(".jpg"));
	}

	/** Where no picture folder can be made, the camera is not started, on both cover screens. */
	@Test
	public void job19_20_cameraWithoutAPictureFolder() throws Exception {
		reporter();
		Path storage = Files.createTempDirectory("storage");
		// a Pictures folder in which no folder can be made, as on storage that cannot be written
		Files.createSymbolicLink(storage.resolve(Environment.DIRECTORY_PICTURES), Paths.get("/proc"));
		// Public directory lookups now land in the temporary storage, whose Pictures entry points
		// into /proc.
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		Intent edit = new Intent().putExtra("live", live(2)).putExtra("user", reporter);
		// The create screen and the update screen share this camera path; both are checked the
		// same way.
		for (Activity screen : new Activity[] { Robolectric.buildActivity(LiveCreateActivity.class).setup().get(),
				Robolectric.buildActivity(LiveUpdateActivity.class, edit).setup().get() }) {
			screen.findViewById(R.id.live_gvImg).performClick();
			pick("拍照");
			assertTrue(toast("无法创建照片文件"));
			// No started intent means the camera was never launched after the folder could not be
			// made.
			assertNull(next(screen));
		}
	}

	@Test
	public void job20_ownerEditsTheRoomFromItsDetails() {
		reporter();
		LiveNewsActivity room = open(2, reporter);
		room.findViewById(R.id.btn_livedetails).performClick();
		// The details button starts the update screen and finishes the room screen, so the edit
		// intent is taken before building the update screen.
		Intent edit = next(room);
		assertTrue(room.isFinishing());
		Activity update = Robolectric.buildActivity(LiveUpdateActivity.class, edit).setup().get();
		((EditText) update.findViewById(R.id.live_etTitle)).setText("老街改造完工");
		((EditText) update.findViewById(R.id.live_etContent)).setText("完工仪式");
		update.findViewById(R.id.titleBar_btnRight).performClick();
		assertTrue(idleUntil(() -> update.isFinishing()));
		assertTrue(toast("提交成功"));
		// room(2) reads the backend's current room, so the saved title and description are checked
		// where they are stored.
		assertEquals("老街改造完工", room(2).title);
		assertEquals("完工仪式", room(2).desc);
	}

	@Test
	public void job21_readerWatchesTheFeedAndPullsForNews() throws Exception {
		reader();
		LiveNewsActivity room = open(12, reader);
		assertEquals("正在直播", ((TextView) room.findViewById(R.id.tv_stop)).getText().toString());
		assertEquals(room(12).title, ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
		// For a reader, who does not own the room, the input menu is hidden.
		assertEquals(View.GONE, room.findViewById(R.id.live_input).getVisibility());
		PullToRefreshListView feed = room.findViewById(R.id.lv_live);
		// The feed's first page shows at most ten of room 12's entries.
		int shown = Math.min(10, (int) Live.entries.stream().filter(e -> e.liveid == 12).count());
		assertTrue(idleUntil(() -> rows(feed) == shown));
		Live.Entry news = new Live.Entry();
		news.id = 900;
		news.liveid = 12;
		news.content = "开幕式正式开始";
		// Added at index 0 as the newest entry; pulling with false reloads from the top, so it
		// must show up as row 0.
		Live.entries.add(0, news);
		pull(feed, false);
		assertTrue(idleUntil(() -> "开幕式正式开始".equals(((LiveDetailEntity) item(feed, 0)).getContent())));
	}

	@Test
	public void job22_reporterPostsText() {
		reporter();
		LiveNewsActivity room = open(12, reporter);
		EaseChatInputMenu input = room.findViewById(R.id.live_input);
		assertEquals(View.VISIBLE, input.getVisibility());
		// The text field and the send button are reached by child index in the input bar, so a
		// change in that layout's child order breaks this test.
		LinearLayout bar = (LinearLayout) input.getChildAt(0);
		((EditText) bar.getChildAt(1)).setText("记者在主会场");
		bar.getChildAt(2).performClick();
		assertTrue(idleUntil(() -> toast("发送成功")));
		// The backend puts each new entry first, so index 0 is the one just sent.
		assertEquals("记者在主会场", Live.entries.get(0).content);
		PullToRefreshListView feed = room.findViewById(R.id.lv_live);
		assertTrue(idleUntil(() -> "记者在主会场".equals(((LiveDetailEntity) item(feed, 0)).getContent())));
	}

	@Test
	public void job23_reporterPostsAPhoto() {
		reporter();
		LiveNewsActivity room = open(12, reporter);
		// Item 0 of the extra-actions grid starts photo selection.
		extendMenu(room).performItemClick(null, 0, 0);
		Intent select = next(room);
		assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
		Activity selectPhoto = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
		selectPhoto.findViewById(R.id.selectPhoto_btnAlbum).performClick();
		Intent album = next(selectPhoto);
		Uri picture = Uri.parse("content://media/external/images/7");
		// Registers image bytes at the picked address, so the select screen can read the image and
		// write it out to the .jpg path it passes on.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(Backend.PNG));
		shadowOf(selectPhoto).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		Intent send = next(selectPhoto);
		assertEquals(SendPhotoActivity.class.getName(), send.getComponent().getClassName());
		assertTrue(send.getStringExtra("path").endsWith(".jpg"));
		Activity sendPhoto = Robolectric.buildActivity(SendPhotoActivity.class, send).setup().get();
		sendPhoto.findViewById(R.id.selected_photo_btn).performClick();
		assertTrue(idleUntil(() -> toast("发送成功")));
		// A posted photo is stored with content type 1, a video with 2.
		assertEquals(1, Live.entries.get(0).contenttype);
		assertEquals(12, Live.entries.get(0).liveid);
	}

	@Test
	public void job23_reporterPostsAVideoAndStopsTheRoom() {
		reporter();
		LiveNewsActivity room = open(9, reporter);
		extendMenu(room).performItemClick(null, 1, 0);
		Intent video = next(room);
		assertEquals(LiveVideoActivity.class.getName(), video.getComponent().getClassName());
		Activity liveVideo = Robolectric.buildActivity(LiveVideoActivity.class, video).setup().get();
		// The video screen starts a video picker as soon as it is set up, so its intent can be
		// taken right away.
		Intent pickVideo = next(liveVideo);
		assertEquals("video/*", pickVideo.getType());
		Uri clip = Uri.parse("content://media/external/video/3");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(clip,
				new ByteArrayInputStream("clip-bytes".getBytes()));
		shadowOf(liveVideo).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(clip));
		assertTrue(idleUntil(() -> toast("发送成功")));
		assertEquals(2, Live.entries.get(0).contenttype);
		// After the video is posted room 9 has status 1; item 2 of the grid then moves it to
		// status 2.
		assertEquals(1, room(9).status);
		extendMenu(room).performItemClick(null, 2, 0);
		assertTrue(idleUntil(() -> toast("操作成功")));
		assertEquals(2, room(9).status);
	}

	@Test
	public void job24_reporterDeletesAFeedEntry() throws Exception {
		reporter();
		LiveNewsActivity room = open(12, reporter);
		PullToRefreshListView feed = room.findViewById(R.id.lv_live);
		assertTrue(idleUntil(() -> rows(feed) > 0));
		int id = ((LiveDetailEntity) item(feed, 0)).getId();
		// A long press on row 0 opens the action popup, from which the delete entry is picked.
		longPress(feed, 0);
		pick("删除");
		assertTrue(idleUntil(() -> toast("删除成功！")));
		assertTrue(Live.entries.stream().noneMatch(e -> e.id == id));
		// Pulling down reloads from the backend, and the deleted entry must not come back.
		pull(feed, false);
		assertTrue(idleUntil(() -> java.util.stream.IntStream.range(0, rows(feed))
				.noneMatch(i -> ((LiveDetailEntity) item(feed, i)).getId() == id)));
	}

	@Test
	public void job25_readerReadsAndPostsComments() {
		reader();
		// The reader's avatar is a full address, as after a third-party sign-in: its row asks for that address.
		String head = Accounts.byId(reader.getId()).headimg;
		Accounts.byId(reader.getId()).headimg = "http://www.portal.example/wx/1.png";
		// Set when the avatar route is requested, which proves the comment row asked for the full
		// avatar address.
		AtomicBoolean asked = new AtomicBoolean();
		Backend.route("/wx/1.png", q -> {
			asked.set(true);
			return Backend.PNG;
		});
		LiveNewsActivity room = open(12, reader);
		room.findViewById(R.id.rltcomment).performClick();
		PullToRefreshListView comments = room.findViewById(R.id.live_fragment_comment);
		assertTrue(idleUntil(() -> rows(comments) >= 2));
		((EditText) room.findViewById(R.id.liveDetail_etInputComm)).setText("现场好热闹");
		room.findViewById(R.id.liveDetail_btnSubmit).performClick();
		assertTrue(idleUntil(() -> toast("评论成功")));
		assertEquals("现场好热闹", Live.comms.get(0).content);
		assertEquals(reader.getId(), Live.comms.get(0).userid);
		assertTrue(idleUntil(() -> "现场好热闹".equals(((LiveCommentEntity) item(comments, 0)).getContent())));
		assertTrue(idleUntil(asked::get));
		Accounts.byId(reader.getId()).headimg = head;
	}

	/**
	 * A failed first load leaves the pull-up to load page 1; a next page that fails or comes blank
	 * keeps the rows shown, and the next pull asks for that page again.
	 */
	@Test
	public void job25_commentsOutlastFailedLoads() throws Exception {
		reader();
		// Eleven comments on room 5 split into a first page of ten and a second page of one.
		for (int i = 0; i < 11; i++) {
			Live.Comm c = new Live.Comm();
			c.id = 960 + i;
			c.liveid = 5;
			c.userid = reader.getId();
			c.content = "评论" + i;
			Live.comms.add(c);
		}
		AtomicInteger asked = new AtomicInteger();
		// Counts every request, so the test can tell when exactly one first load has failed.
		Backend.Route down = q -> {
			asked.incrementAndGet();
			throw new java.io.IOException("network down");
		};
		// Swapped in before the room opens, so the comments' first load fails.
		Backend.Route real = Backend.route("/app/live/commList", down);
		LiveNewsActivity room = open(5, reader);
		room.findViewById(R.id.rltcomment).performClick();
		PullToRefreshListView comments = room.findViewById(R.id.live_fragment_comment);
		assertTrue(idleUntil(() -> asked.get() == 1 && TestUtil.settled()));
		Backend.route("/app/live/commList", real);
		// With nothing loaded yet, the pull-up must load page 1, giving ten rows.
		pull(comments, true);
		assertTrue(idleUntil(() -> rows(comments) == 10));
		// A blank body and a failure are each tried on the next page; both must show a toast and
		// keep the ten rows visible.
		for (Backend.Route bad : new Backend.Route[] { q -> "", down }) {
			Backend.route("/app/live/commList", bad);
			ShadowToast.reset();
			pull(comments, true);
			assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > 0));
			assertEquals(View.VISIBLE, comments.getVisibility());
			assertEquals(10, rows(comments));
		}
		Backend.route("/app/live/commList", real);
		pull(comments, true);
		// With the real route back, the same page two is asked for again and adds the eleventh
		// row.
		assertTrue(idleUntil(() -> rows(comments) == 11));
	}

	@Test
	public void job26_reporterMutesAUserAndDeletesAComment() {
		reporter();
		LiveNewsActivity room = open(11, reporter);
		room.findViewById(R.id.rltcomment).performClick();
		PullToRefreshListView comments = room.findViewById(R.id.live_fragment_comment);
		assertTrue(idleUntil(() -> rows(comments) == 2));
		LiveCommentEntity first = (LiveCommentEntity) item(comments, 0);
		longPress(comments, 0);
		pick("禁言");
		assertTrue(idleUntil(() -> toast("操作成功！")));
		// Mutes are recorded as "room:user" keys, so this checks the commenter was muted in room
		// 11 only.
		assertTrue(Live.muted.contains("11:" + first.getUserid()));
		longPress(comments, 0);
		pick("删除");
		assertTrue(idleUntil(() -> toast("删除成功！")));
		// The deleted comment leaves the shown list without a reload, dropping two rows to one.
		assertEquals(1, rows(comments));
		assertTrue(Live.comms.stream().noneMatch(c -> c.id == first.getId()));
	}

	@Test
	public void job27_ownerReadsTheDetailsAndDeletesTheRoom() {
		reporter();
		LiveNewsActivity room = open(1, reporter);
		room.findViewById(R.id.rltlivedetails).performClick();
		// The details panel shows the room's description as stored in the backend.
		assertEquals(room(1).desc, ((TextView) room.findViewById(R.id.tv_livedetails)).getText().toString());
		room.findViewById(R.id.btn_livedetails_delect).performClick();
		assertTrue(idleUntil(() -> toast("删除成功！")));
		assertTrue(room.isFinishing());
		// room() gives null for a room the backend no longer has.
		assertNull(room(1));
	}

	/** Replies that come after the owner left the room (its comments, the deletion) end without a crash. */
	@Test
	public void job27_repliesAfterTheOwnerLeftTheRoom() {
		reporter();
		// A room added only for this test, owned by the reporter, so deleting it leaves the seeded
		// rooms as they are.
		Live.Room mine = new Live.Room();
		mine.id = 950;
		mine.userid = reporter.getId();
		mine.title = mine.desc = "临时直播";
		Live.rooms.add(mine);
		// start keeps the controller, so the screen can be destroyed while its requests are still
		// in flight.
		ActivityController<LiveNewsActivity> controller = start(950, reporter);
		LiveNewsActivity room = controller.get();
		ShadowToast.reset();
		room.findViewById(R.id.rltcomment).performClick();
		room.findViewById(R.id.rltlivedetails).performClick();
		room.findViewById(R.id.btn_livedetails_delect).performClick();
		// The screen is destroyed before the replies land; the wait then needs both replies
		// handled, each showing its toast.
		controller.pause().stop().destroy();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("暂无数据！") && ShadowToast.showedToast("删除成功！")));
		assertNull(room(950));
	}

	@Test
	public void job28_shareTheRoom() {
		reader();
		LiveNewsActivity room = open(12, reader);
		room.findViewById(R.id.iv_share).performClick();
		// Each share is appended to SHARED, so the last entry is the one this click made.
		Map<String, String> shared = UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
		assertEquals("壹今新闻App正在直播...", shared.get("title"));
		assertEquals("我正在使用壹今新闻App观看'" + room(12).title + "',欢迎围观", shared.get("content"));
		assertEquals("http://www.newsapp.example/app/news/download", shared.get("url"));
		assertTrue(toast("分享成功"));
	}

	@Test
	public void job29_pickedIntervalRefreshesTheFeed() {
		reader();
		LiveNewsActivity room = open(8, reader);
		PullToRefreshListView feed = room.findViewById(R.id.lv_live);
		// Room 8 starts with an empty feed, so one new entry is easy to see.
		assertTrue(idleUntil(() -> rows(feed) == 0));
		room.findViewById(R.id.rltTime).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView times = popup.getContentView().findViewById(R.id.popWindowKind_lvList);
		// Clicks the first row of the interval popup through its adapter view, which picks the
		// 15-second refresh.
		times.getAdapter().getView(0, null, times).performClick();
		assertEquals("15s", ((TextView) room.findViewById(R.id.tvTime)).getText().toString());
		Live.Entry news = new Live.Entry();
		news.id = 901;
		news.liveid = 8;
		news.content = "图书馆开门了";
		Live.entries.add(0, news);
		// Moving the looper clock 15 seconds lets the timed refresh run and fetch the entry added
		// above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(idleUntil(() -> rows(feed) == 1));
	}

	/**
	 * The input menu's second child is the grid of extra actions: item 0 photo, item 1 video, item
	 * 2 stop the room.
	 */
	static GridView extendMenu(LiveNewsActivity room) {
		return (GridView) ((EaseChatInputMenu) room.findViewById(R.id.live_input)).getChildAt(1);
	}
}
