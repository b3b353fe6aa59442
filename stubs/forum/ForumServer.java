/*
 * Stand-in for the forum site that wpParser reads, which can't be reached from here. It serves, on
 * loopback, pages computed from a plain-text data file (see forum.txt) in the shapes that wpParser
 * reads: the front page, a forum's thread list and a thread's pages. Anything else is a 404.
 *
 * Run: java stubs/forum/ForumServer.java PORT [DATAFILE]
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumServer {
	static final int THREADS_PER_PAGE = 5;
	static final int POSTS_PER_PAGE = 20;
	static final Pattern FORUM_PATH = Pattern.compile("/forum/(\\d+)");

	record Forum(int id, String name, List<Topic> threads) {}
	/** A thread; each post is {id, user id, user name, date text, "edited" or not, body HTML}. */
	record Topic(int id, String title, Forum forum, List<String[]> posts) {}

	final Map<String, List<Forum>> groups = new LinkedHashMap<>();
	final Map<Integer, Forum> forums = new HashMap<>();
	final Map<Integer, Topic> threads = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/forum/forum.txt");
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		ForumServer site = new ForumServer(Files.readAllLines(Path.of(dataFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", site::handle);
		server.start();
		return server;
	}

	/** Reads the records "group | NAME", "forum | ID | NAME", "thread | ID | TITLE" and
	 *  "post | ID | USERID | USERNAME | DATE | edited or - | BODY", each in the one above it. */
	ForumServer(List<String> lines) {
		List<Forum> group = null;
		Forum forum = null;
		Topic topic = null;
		for (String line : lines) {
			String[] f = line.split(" \\| ", 7);
			switch (f[0]) {
			case "group" -> groups.put(f[1], group = new ArrayList<>());
			case "forum" -> {
				forum = new Forum(Integer.parseInt(f[1]), f[2], new ArrayList<>());
				group.add(forum);
				forums.put(forum.id(), forum);
			}
			case "thread" -> {
				topic = new Topic(Integer.parseInt(f[1]), f[2], forum, new ArrayList<>());
				forum.threads().add(topic);
				threads.put(topic.id(), topic);
			}
			case "post" -> topic.posts().add(Arrays.copyOfRange(f, 1, 7));
			default -> { }
			}
		}
	}

	void handle(HttpExchange exchange) throws IOException {
		String page;
		try {
			page = page(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery());
		} catch (NumberFormatException e) {
			page = null;
		}
		byte[] body = (page == null ? "Not found" : "<html><body>" + page + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	String page(String path, String query) {
		Matcher forumPath = FORUM_PATH.matcher(path);
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		if (path.equals("/")) {
			return frontPage();
		} else if (forumPath.matches()) {
			Forum forum = forums.get(Integer.parseInt(forumPath.group(1)));
			return forum == null ? null : forumPage(forum, Integer.parseInt(params.getOrDefault("p", "1")));
		} else if (path.equals("/forum-replies.cfm") && query != null) {
			Topic topic = threads.get(Integer.parseInt(params.getOrDefault("t", "-1")));
			return topic == null ? null : threadPage(topic, params);
		}
		return null;
	}

	static int pages(int items, int perPage) {
		return Math.max(1, (items + perPage - 1) / perPage);
	}

	String frontPage() {
		StringBuilder html = new StringBuilder();
		groups.forEach((name, list) -> {
			html.append("<h3>").append(name).append("</h3><ul>");
			for (Forum forum : list) {
				html.append("<li><div class=\"title\"><a href=\"/forum/").append(forum.id()).append("\">")
						.append(forum.name()).append("</a></div></li>");
			}
			html.append("</ul>");
		});
		return html.toString();
	}

	String forumPage(Forum forum, int page) {
		List<Topic> all = forum.threads();
		if (page < 1 || page > pages(all.size(), THREADS_PER_PAGE)) {
			return null;
		}
		StringBuilder html = new StringBuilder("<table>");
		for (Topic topic : all.subList((page - 1) * THREADS_PER_PAGE, Math.min(page * THREADS_PER_PAGE, all.size()))) {
			int topicPages = pages(topic.posts().size(), POSTS_PER_PAGE);
			html.append("<tr><td class=\"title\"><a href=\"/forum-replies.cfm?t=").append(topic.id()).append("\">")
					.append(topic.title()).append("</a>");
			if (topicPages > 1) {
				html.append("<script>thread_page_list(").append(topic.id()).append(',').append(topicPages)
						.append(")</script>");
			}
			html.append("</td></tr>");
		}
		return html.append("</table>").toString();
	}

	String threadPage(Topic topic, Map<String, String> params) {
		List<String[]> posts = topic.posts();
		int pageCount = pages(posts.size(), POSTS_PER_PAGE);
		int page = Integer.parseInt(params.getOrDefault("p", "1"));
		if (params.containsKey("r")) {
			page = 0;
			for (int i = 0; i < posts.size(); i++) {
				if (posts.get(i)[0].equals(params.get("r"))) {
					page = i / POSTS_PER_PAGE + 1;
				}
			}
		}
		if (page < 1 || page > pageCount) {
			return null;
		}
		StringBuilder html = new StringBuilder("<ul id=\"breadcrumb\"><li><a href=\"/forum/")
				.append(topic.forum().id()).append("\">").append(topic.forum().name()).append("</a></li><li>")
				.append(topic.title()).append("</li></ul><ul class=\"pagination\">");
		for (int i = 1; i <= pageCount; i++) {
			html.append("<li class=\"").append(i == page ? "current " : " ").append("\"><a href=\"/forum-replies.cfm?t=")
					.append(topic.id()).append("&amp;p=").append(i).append("\">").append(i).append("</a></li>");
		}
		html.append("</ul>");
		String starter = posts.get(0)[1];
		for (String[] post : posts.subList((page - 1) * POSTS_PER_PAGE, Math.min(page * POSTS_PER_PAGE, posts.size()))) {
			html.append("<div class=\"replymeta\"><a href=\"/user/").append(post[1]).append("\"><span class=\"bu_name\">")
					.append(post[2]).append("</span></a><div class=\"date\">posted ").append(post[3])
					.append("</div><div class=\"tools\"><a id=\"short").append(post[0]).append("\" href=\"#r")
					.append(post[0]).append("\">#</a></div></div><div class=\"replytext\">");
			if (post[1].equals(starter)) {
				html.append("<div class=\"op\" title=\"original poster\">O.P.</div>");
			}
			if (post[4].equals("edited")) {
				html.append("<div class=\"edited\">this post was <b>edited</b></div>");
			}
			html.append(post[5]).append("</div>");
		}
		return html.toString();
	}
}
