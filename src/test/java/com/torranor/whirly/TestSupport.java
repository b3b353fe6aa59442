/*
 * Shared helpers for the Robolectric tests: bring the local forum server up or down, drain the
 * main looper, read row text, answer the go-to dialog, and fake a pull-down gesture. The server
 * and port are static, so every test class in one run reuses them. siteUp must run before any
 * activity loads, and siteDown may only follow a siteUp.
 */
package com.torranor.whirly;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import forum.ForumServer;

/** Runs the forum stand-in on loopback, on one port for the whole run, and points wpParser at it. */
final class TestSupport {
	private static HttpServer server;
	private static int port;

	/** Starts the site; the app's background tasks then run at once and post their results. */
	static void siteUp() throws IOException {
		// With a direct executor, each AsyncTask body runs inside execute. Its result still
		// reaches the screen only once the main looper is idled, which is why tests call idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (server == null) {
			// The port and the whirly.url property are set only once, so a restart after siteDown
			// binds the same port the app already points at.
			if (port == 0) {
				// Binding port 0 lets the system pick a free port, and the socket closes again
				// before the server binds it.
				try (ServerSocket socket = new ServerSocket(0)) {
					port = socket.getLocalPort();
				}
				System.setProperty("whirly.url", "http://127.0.0.1:" + port);
			}
			server = ForumServer.start(port, "stubs/forum/forum.txt");
		}
	}

	static void siteDown() {
		server.stop(0);
		server = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Answers the open go-to dialog with the page and lets the load finish. */
	static void goTo(String page) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(page);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Drags the list down from its top. */
	static void pull(PullToRefreshListView list) {
		long now = SystemClock.uptimeMillis();
		// A down at y 10 and a move to y 400, with no up, drags the list far enough that the tests
		// see it refreshing.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 400, 0));
	}
}
