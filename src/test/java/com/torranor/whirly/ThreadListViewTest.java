/*
 * Drives ThreadListView against the local server: opening a forum, paging by menu and go-to
 * dialog, keeping the shown page when the next one fails, dismissing the loading dialog on
 * recreate, pull-to-refresh, and opening threads. The helpers pass forumID and forumTitle extras
 * and then idle the main looper, so each load's result is on screen before the asserts.
 */
package com.torranor.whirly;

import static com.torranor.whirly.TestSupport.goTo;
import static com.torranor.whirly.TestSupport.idle;
import static com.torranor.whirly.TestSupport.pull;
import static com.torranor.whirly.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThreadListViewTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.siteUp();
	}

	/**
	 * This only builds the controller, so a test can pick its executor and lifecycle steps before
	 * setup.
	 */
	static ActivityController<ThreadListView> build(int forumID, String forumTitle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadListView.class)
				.putExtra("forumID", forumID).putExtra("forumTitle", forumTitle);
		return Robolectric.buildActivity(ThreadListView.class, intent);
	}

	static ThreadListView open(int forumID, String forumTitle) {
		// setup runs create, start and resume, which starts the load; idle then delivers its
		// posted result to the list.
		ThreadListView view = build(forumID, forumTitle).setup().get();
		idle();
		return view;
	}

	static ListView threads(ThreadListView view) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter the tests inspect.
		return ((PullToRefreshListView) view.findViewById(R.id.lvThreads)).getRefreshableView();
	}

	static String firstName(ThreadListView view) {
		return ((Threads) threads(view).getAdapter().getItem(0)).getName();
	}

	@Test
	public void showsAForumsThreads() {
		ThreadListView view = open(1, "Broadband");
		assertEquals("Broadband", ((TextView) view.findViewById(R.id.forumtitle)).getText().toString());
		assertEquals("Page 1", view.getTitle().toString());
		ListView list = threads(view);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Fibre rollout", text(row, R.id.threadlistname));
		assertEquals("100", text(row, R.id.threadlistid));
		// The pages cell shows the thread's page count followed by '>', so a single-page thread
		// reads 1>.
		assertEquals("3>", text(row, R.id.threadlistpages));
		assertEquals("1>", text(list.getAdapter().getView(1, null, list), R.id.threadlistpages));
	}

	@Test
	public void pagesThroughTheForum() {
		ThreadListView view = open(1, "Broadband");
		Object firstPage = threads(view).getAdapter();
		// Prev on page 1 must not reload; the adapter staying the same object proves no new list
		// was set.
		shadowOf(view).clickMenuItem(R.id.threadlistmenuprev);
		idle();
		assertSame(firstPage, threads(view).getAdapter());
		shadowOf(view).clickMenuItem(R.id.threadlistmenunext);
		idle();
		assertEquals("Page 2", view.getTitle().toString());
		assertEquals("Outage report 4", firstName(view));
		shadowOf(view).clickMenuItem(R.id.threadlistmenuprev);
		idle();
		assertEquals("Page 1", view.getTitle().toString());
		shadowOf(view).clickMenuItem(R.id.threadlistmenugoto);
		goTo("2");
		assertEquals("Page 2", view.getTitle().toString());
		shadowOf(view).clickMenuItem(R.id.threadlistmenugoto);
		// An empty go-to entry lands on page 1 here, whereas the thread view refuses an empty
		// entry.
		goTo("");
		assertEquals("Page 1", view.getTitle().toString());
		assertEquals("Fibre rollout", firstName(view));
	}

	@Test
	public void keepsThePageShownWhenAnotherFailsToLoad() {
		ThreadListView view = open(1, "Broadband");
		// The second next asks for a page past the last one, which fails. The failure toast must
		// appear, title and rows must stay on page 2, and prev must then still count back from 2.
		shadowOf(view).clickMenuItem(R.id.threadlistmenunext);
		idle();
		shadowOf(view).clickMenuItem(R.id.threadlistmenunext);
		idle();
		assertEquals("Unable to retrieve threads at this time.  Try again shortly..", ShadowToast.getTextOfLatestToast());
		assertEquals("Page 2", view.getTitle().toString());
		assertEquals("Outage report 4", firstName(view));
		shadowOf(view).clickMenuItem(R.id.threadlistmenuprev);
		idle();
		assertEquals("Page 1", view.getTitle().toString());
		assertEquals("Fibre rollout", firstName(view));
	}

	@Test
	public void closesItsDialogWhenRecreatedDuringALoad() {
		// A no-op executor leaves the fetch pending, so the dialog is still up when recreate
		// destroys the activity, and it must be dismissed then. loadingDlg is read directly, so
		// that field has to stay package-visible.
		ShadowPausedAsyncTask.overrideExecutor(fetch -> { });
		ActivityController<ThreadListView> controller = build(1, "Broadband").setup();
		ProgressDialog dialog = controller.get().loadingDlg;
		controller.recreate();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reloadsWhenPulledDown() {
		ThreadListView view = open(1, "Broadband");
		PullToRefreshListView pull = (PullToRefreshListView) view.findViewById(R.id.lvThreads);
		Object before = threads(view).getAdapter();
		// isRefreshing is true while the reload's result waits on the looper and false once idle
		// delivers it. A new adapter object shows the list was rebuilt.
		pull(pull);
		assertEquals(true, pull.isRefreshing());
		idle();
		assertEquals(false, pull.isRefreshing());
		assertNotSame(before, threads(view).getAdapter());
	}

	@Test
	public void opensAThreadAtItsFirstOrLastPage() {
		ThreadListView view = open(1, "Broadband");
		ListView list = threads(view);
		// Tapping the row opens ThreadView at page 1 with no reply. Tapping the row's pages cell
		// opens the thread's last page, 3 here.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(view).getNextStartedActivity();
		assertEquals(ThreadView.class.getName(), intent.getComponent().getClassName());
		assertEquals(100, intent.getIntExtra("threadID", 0));
		assertEquals(1, intent.getIntExtra("pageNo", 0));
		assertEquals(-1, intent.getIntExtra("replyID", 0));

		list.getAdapter().getView(0, null, list).findViewById(R.id.threadlistpages).performClick();
		intent = shadowOf(view).getNextStartedActivity();
		assertEquals(100, intent.getIntExtra("threadID", 0));
		assertEquals(3, intent.getIntExtra("pageNo", 0));
	}
}
