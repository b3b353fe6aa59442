/*
 * Drives ThreadView against the local server: rendering a page of posts, the four navigation
 * buttons and go-to, pull-to-refresh, surviving rotation and recreation, two open threads not
 * sharing posts, the browser menu item, and jumping to a reply. Activities get threadID, pageNo,
 * replyID and scrollToPost extras, with replyID -1 meaning no reply. open idles the main looper so
 * the page is shown before asserting.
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
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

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
public class ThreadViewTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.siteUp();
	}

	static ActivityController<ThreadView> build(int threadID, int pageNo, int replyID, int scrollToPost) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadView.class)
				.putExtra("threadID", threadID).putExtra("pageNo", pageNo)
				.putExtra("replyID", replyID).putExtra("scrollToPost", scrollToPost);
		return Robolectric.buildActivity(ThreadView.class, intent);
	}

	static ThreadView open(int threadID, int pageNo) {
		ThreadView view = build(threadID, pageNo, -1, 0).setup().get();
		idle();
		return view;
	}

	static ListView posts(ThreadView view) {
		return ((PullToRefreshListView) view.findViewById(R.id.lvPosts)).getRefreshableView();
	}

	static View row(ThreadView view, int position) {
		ListView list = posts(view);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void showsAThreadPage() {
		ThreadView view = open(100, 1);
		// The title shows the current page over the page total.
		assertEquals("Page 1/3", view.getTitle().toString());
		assertEquals("Fibre rollout", ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertEquals(20, posts(view).getAdapter().getCount());
		View first = row(view, 0);
		View second = row(view, 1);
		assertEquals("alice", text(first, R.id.username));
		assertEquals("3 days ago", text(first, R.id.posted));
		assertEquals("When does fibre reach our street?", text(first, R.id.postbody).trim());
		// The first post has the OP marker and no edited marker, and the second has the reverse.
		// Adjacent rows get different backgrounds, checked as exact ARGB values.
		assertEquals(View.VISIBLE, first.findViewById(R.id.op).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.edited).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.op).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.edited).getVisibility());
		assertEquals(0xffe5dfd8, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(0xffd9cec1, ((ColorDrawable) second.getBackground()).getColor());
	}

	@Test
	public void movesBetweenPages() {
		ThreadView view = open(100, 1);
		Object firstPage = posts(view).getAdapter();
		// Prev and first on page 1 are ignored without a fetch, shown by the adapter staying the
		// same object.
		view.findViewById(R.id.threadnavprev).performClick();
		view.findViewById(R.id.threadnavfirst).performClick();
		idle();
		assertSame(firstPage, posts(view).getAdapter());
		view.findViewById(R.id.threadnavnext).performClick();
		idle();
		assertEquals("Page 2/3", view.getTitle().toString());
		assertEquals("bob", text(row(view, 1), R.id.username));
		view.findViewById(R.id.threadnavlast).performClick();
		idle();
		assertEquals("Page 3/3", view.getTitle().toString());
		// The last page holds only the 5 posts left after two full pages of 20.
		assertEquals(5, posts(view).getAdapter().getCount());
		view.findViewById(R.id.threadnavprev).performClick();
		idle();
		assertEquals("Page 2/3", view.getTitle().toString());
		view.findViewById(R.id.threadnavfirst).performClick();
		idle();
		assertEquals("Page 1/3", view.getTitle().toString());
		view.findViewById(R.id.threadnavgoto).performClick();
		goTo("3");
		assertEquals("Page 3/3", view.getTitle().toString());
	}

	@Test
	public void refusesAGoToOutsideThePages() {
		ThreadView view = open(100, 1);
		// 0 and 4 fall outside pages 1 to 3, and the empty entry is no number. Each gives the same
		// toast and leaves page 1 loaded.
		for (String page : new String[] {"0", "4", ""}) {
			view.findViewById(R.id.threadnavgoto).performClick();
			goTo(page);
			assertEquals("Invalid page specified", ShadowToast.getTextOfLatestToast());
			assertEquals("Page 1/3", view.getTitle().toString());
		}
	}

	@Test
	public void reloadsWhenPulledDown() {
		ThreadView view = open(100, 2);
		PullToRefreshListView pull = (PullToRefreshListView) view.findViewById(R.id.lvPosts);
		Object before = posts(view).getAdapter();
		pull(pull);
		assertEquals(true, pull.isRefreshing());
		idle();
		assertEquals(false, pull.isRefreshing());
		// A refresh reloads the same page, so the title stays 2/3 while the adapter is replaced.
		assertEquals("Page 2/3", view.getTitle().toString());
		assertNotSame(before, posts(view).getAdapter());
	}

	@Test
	public void keepsItsFetchAcrossARotation() {
		// setup starts the fetch with the direct executor, and the configuration change recreates
		// the activity before idle delivers the result. The new instance must still show page 2
		// with 20 posts, so the result has to reach it and not the destroyed one.
		ActivityController<ThreadView> controller = build(100, 2, -1, 0).setup();
		Configuration landscape = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		idle();
		assertEquals("Page 2/3", controller.get().getTitle().toString());
		assertEquals(20, posts(controller.get()).getAdapter().getCount());
	}

	@Test
	public void showsItsPageWhenRecreated() {
		List<Runnable> fetches = new ArrayList<>();
		// Collecting the runnables lets the test run the fetch itself at a chosen moment.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		ActivityController<ThreadView> controller = build(100, 2, -1, 0).setup();
		ProgressDialog dialog = controller.get().loadingDlg;
		// The fetch finishes while the first instance is alive, but its result is still queued
		// when recreate happens. The old dialog must close, and after idle the new instance must
		// show page 2.
		fetches.remove(0).run();
		controller.recreate();
		assertFalse(dialog.isShowing());
		idle();
		assertEquals("Page 2/3", controller.get().getTitle().toString());
		assertEquals(20, posts(controller.get()).getAdapter().getCount());

		// A second recreate, with nothing queued, must still end on page 2 with 20 posts.
		controller.recreate();
		idle();
		assertEquals("Page 2/3", controller.get().getTitle().toString());
		assertEquals(20, posts(controller.get()).getAdapter().getCount());
	}

	@Test
	public void keepsItsPostsWhenAnotherThreadOpens() {
		ThreadView first = open(100, 1);
		// Opening a second thread must leave the first activity's posts in place, so post data
		// kept in shared state between instances would fail here.
		open(101, 1);
		assertEquals(20, posts(first).getAdapter().getCount());
		assertEquals("alice", text(row(first, 0), R.id.username));
	}

	@Test
	public void opensThePageInTheBrowser() {
		ThreadView view = open(100, 2);
		// The browser link is built from the whirly.url property, so it points at the local
		// server, with t and p for the page shown.
		shadowOf(view).clickMenuItem(R.id.threadmenubrowser);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(System.getProperty("whirly.url") + "/forum-replies.cfm?t=100&p=2", intent.getDataString());
	}

	@Test
	public void opensThePageHoldingAReplyAndScrollsToIt() {
		// Asking for page 1 with reply 1025 lands on page 2, the page holding that reply. The list
		// smooth-scrolls to position 5, matching the scrollToPost passed in.
		ThreadView view = build(100, 1, 1025, 5).setup().get();
		idle();
		assertEquals("Page 2/3", view.getTitle().toString());
		assertEquals(5, shadowOf(posts(view)).getSmoothScrolledPosition());
	}
}
