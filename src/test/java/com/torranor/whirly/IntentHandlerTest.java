/*
 * Checks how IntentHandler turns a view link on the forum host either into a started ThreadView or
 * into nothing, and that the manifest routes browsable forum links to it. Every link goes through
 * open, which builds the activity and requires it to finish at once in every case.
 */
package com.torranor.whirly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {
	static IntentHandler open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forums.whirlpool.net.au" + link));
		IntentHandler handler = Robolectric.buildActivity(IntentHandler.class, intent).create().get();
		assertTrue(handler.isFinishing());
		return handler;
	}

	@Test
	public void opensAThreadLinkInThreadView() {
		// With p given, the fragment does not fill replyID, which stays -1. Only an r parameter
		// sets replyID, and pageNo then falls back to 1. The scroll values are pinned exactly as
		// the handler produces them.
		Intent intent = shadowOf(open("/forum-replies.cfm?t=123&p=2#r45")).getNextStartedActivity();
		assertEquals(ThreadView.class.getName(), intent.getComponent().getClassName());
		assertEquals(123, intent.getIntExtra("threadID", 0));
		assertEquals(2, intent.getIntExtra("pageNo", 0));
		assertEquals(-1, intent.getIntExtra("replyID", 0));
		assertEquals(5, intent.getIntExtra("scrollToPost", 0));

		intent = shadowOf(open("/forum-replies.cfm?t=123&r=1025")).getNextStartedActivity();
		assertEquals(1025, intent.getIntExtra("replyID", 0));
		assertEquals(1, intent.getIntExtra("pageNo", 0));
		assertEquals(1, intent.getIntExtra("scrollToPost", 0));
	}

	@Test
	public void opensNothingForOtherLinks() {
		// A forum page, the root, and a replies link without t all start nothing, yet the handler
		// still finishes.
		assertNull(shadowOf(open("/forum/1")).getNextStartedActivity());
		assertNull(shadowOf(open("/")).getNextStartedActivity());
		assertNull(shadowOf(open("/forum-replies.cfm?p=2")).getNextStartedActivity());
	}

	@Test
	public void isTheAppsHandlerForForumLinks() {
		// Resolving through the app's own package manager makes this fail if the manifest filter
		// stops matching a browsable view link to the replies page.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forums.whirlpool.net.au/forum-replies.cfm?t=1"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(IntentHandler.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
	}
}
