/*
 * Calls wpParser's static fetchers directly against the local server and checks what they build.
 * This covers post flags taken from marker elements and removed from bodies, restyled quotes and
 * lists, page numbers counted from page links, and reading a bundled text asset.
 */
package com.torranor.whirly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class wpParserTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.siteUp();
	}

	@Test
	public void takesTheMarksOutOfThePostsAndRestylesThem() throws Exception {
		// getThread takes thread id, page and reply id, where -1 means no reply.
		ArrayList<Post> posts = wpParser.getThread(100, 1, -1).posts;
		Post opening = posts.get(0);
		Post edited = posts.get(1);
		assertTrue(opening.isOP());
		assertFalse(opening.getEdited());
		assertFalse(opening.getBody().contains("O.P."));
		assertTrue(edited.getEdited());
		assertFalse(edited.isOP());
		assertFalse(edited.getBody().contains("edited"));
		// Quote headers, quoted text and links are rewritten into fixed font-colour markup, and
		// reply-jump links are dropped from the body.
		assertTrue(edited.getBody().contains("<font color=\"#707AAA\"><b><u>alice writes...</u></b></font><br />"));
		assertTrue(edited.getBody().contains("<font color=\"#4455AA\">next year</font>"));
		assertTrue(edited.getBody().contains("<font color=\"#9F6E19\">the map</font>"));
		assertFalse(edited.getBody().contains("jumpToReplyId"));
		String list = posts.get(2).getBody();
		// List items become bullet characters followed by a paragraph tag, with no li tag left.
		assertTrue(list.contains("&bull; wait<p>"));
		assertFalse(list.contains("<li>"));
	}

	@Test
	public void countsPagesFromThePageLinks() throws Exception {
		// The page count comes from the page links, so the middle and last pages both report 3,
		// and a thread with no page links stays at 1 of 1.
		Thread middle = wpParser.getThread(100, 2, -1);
		assertEquals(2, middle.getCurrentPageNo());
		assertEquals(3, middle.getPageCount());
		Thread last = wpParser.getThread(100, 3, -1);
		assertEquals(3, last.getCurrentPageNo());
		assertEquals(3, last.getPageCount());
		assertEquals(1, wpParser.getThread(101, 1, -1).getPageCount());
		// A reply id overrides the page asked for: 1025 lands on page 2, where it is the fifth
		// post.
		Thread reply = wpParser.getThread(100, 1, 1025);
		assertEquals(2, reply.getCurrentPageNo());
		assertEquals("Reply 25", reply.posts.get(4).getBody().trim());
		// Thread list rows take their page count from the list's page data, with 1 for a thread
		// that shows none.
		ArrayList<Threads> threads = wpParser.getThreads(1, 1);
		assertEquals(3, threads.get(0).getPageCount());
		assertEquals(1, threads.get(1).getPageCount());
	}

	@Test
	public void readsAnAssetFile() throws Exception {
		assertEquals("This file is read by wpParser.LoadFile.\n", wpParser.LoadFile("sample.txt"));
	}
}
