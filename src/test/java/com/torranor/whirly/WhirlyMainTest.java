/*
 * Checks the main screen: it lists the forums and opens ThreadListView for a tapped one, shows the
 * Information activity from its menu, and toasts when the site cannot be reached. The site-down
 * test also opens the other two screens, so all three failure toasts are checked during one
 * outage.
 */
package com.torranor.whirly;

import static com.torranor.whirly.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhirlyMainTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.siteUp();
	}

	static WhirlyMain open() {
		WhirlyMain main = Robolectric.setupActivity(WhirlyMain.class);
		idle();
		return main;
	}

	@Test
	public void listsTheForumsAndOpensOne() {
		WhirlyMain main = open();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// Three forums are listed. Tapping position 2 sends that forum's id and name as forumID
		// and forumTitle.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Mobile", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.forumlistname))
				.getText().toString());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreadListView.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("forumID", 0));
		assertEquals("Lounge", intent.getStringExtra("forumTitle"));
	}

	@Test
	public void showsTheAboutPage() {
		WhirlyMain main = open();
		shadowOf(main).clickMenuItem(R.id.forumlistmenuinfo);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds Information from it to
		// check the about screen.
		Information information = Robolectric.buildActivity(Information.class, intent).setup().get();
		TextView text = (TextView) information.findViewById(R.id.tvinformation);
		assertTrue(text.getText().toString().startsWith("whirly is a personal project"));
		// The first span in the text must be a mail link, and LinkMovementMethod makes such spans
		// tappable.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("mailto:support@appdev.example", links[0].getURL());
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		// The home button must finish the about screen.
		shadowOf(information).clickMenuItem(android.R.id.home);
		assertTrue(information.isFinishing());
	}

	@Test
	public void toastsWhenTheSiteDoesNotAnswer() throws Exception {
		// siteDown stops the server but keeps its port and URL, so every load fails to connect.
		// The finally block restarts it on that port for later tests, even when an assert fails.
		TestSupport.siteDown();
		try {
			open();
			assertEquals("Unable to retrieve forums at this time.  Try again shortly..", ShadowToast.getTextOfLatestToast());
			ThreadListViewTest.open(1, "Broadband");
			assertEquals("Unable to retrieve threads at this time.  Try again shortly..", ShadowToast.getTextOfLatestToast());
			ThreadViewTest.open(100, 1);
			assertEquals("Unable to retrieve thread at this time.  Try again shortly..", ShadowToast.getTextOfLatestToast());
		} finally {
			TestSupport.siteUp();
		}
	}
}
