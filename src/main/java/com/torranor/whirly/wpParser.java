package com.torranor.whirly;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class wpParser {
	
	private static final String mOsVersion = Build.VERSION.RELEASE;
	private static final String mAppVersion = App.getVersion(); 
	
	/**
	 * Built once when the class loads, so the app and OS versions are fixed for the life of the
	 * process.
	 */
	private static String userAgent = "whirly/" + mAppVersion + " (Linux; U; Android " + mOsVersion + ")"; // Referenced wherever Jsoup connects
	
	private static String wpBaseURL = System.getProperty("whirly.url", "http://forums.whirlpool.net.au");
	private static String wpForumURL = "/forum/%s";
	private static String wpSubForumURL = "?&g=%s";
	private static String wpThreadURL = "/forum-replies.cfm?t=%s";
	private static String wpThreadPageURL = "&p=%s";
	private static String wpThreadReplyURL = "&r=%s";

	/* The getForums method returns the list of all forums thanks to the regular expression and the tags.
	 */
	public static ArrayList<Forums> getForums() throws Exception{
		ArrayList<Forums> forums = new ArrayList<Forums>();

		// Connect to Whirlpool and load their front page
		Document doc = Jsoup.connect(wpBaseURL).userAgent(userAgent).get();
		
		// Search the page for all the forum 'areas' (Bazaar, Tech, Entertainment, etc)
        Elements forumSections = doc.select("h3");

        // Go through all the forum areas...
        for (Element forumSection : forumSections){
        	// Grab the next list for the given area
	    	Elements forumTitles = forumSection.nextElementSibling().select("div.title");

	    	// Grab the forum ID
	    	Pattern p = Pattern.compile("\\\"/forum/(.*?)\\\"");
	        		
	        // For each forum in a list...
	        for (Element forumTitle : forumTitles) {	    		
	    		Forums forumResult = new Forums();
	        	forumResult.setName(forumTitle.text()); // This gets the actual forum Name
	       	
	        	// Match the XHTML using RegEx to get the forum ID from the Hyperlink	
	        	Matcher m = p.matcher(forumTitle.html());	    		
	        	if (m.find()){
	        	    // Without a /forum/ link, setId is skipped and the forum keeps the id Forums
	        	    // starts with.
	        	    forumResult.setId(Integer.parseInt(m.toMatchResult().group(1)));
	        	}
	            
	        	// Add to the Arraylist of forum objects
	        	forums.add(forumResult);
	        }
        }
		return forums;	
	}
	
	/* The getThreads method returns the list of all the threads in a forum thanks to the regular expression and tags.
	 */ 
	public static ArrayList<Threads> getThreads(int forumID, int pageNo) throws Exception{		
		ArrayList<Threads> threads = new ArrayList<Threads>(); // The threads variable is an object of an ArrayList of the Threads class 

		// Build the URL and connect to Whirlpool
		String pageURL = wpBaseURL + String.format(wpForumURL, forumID);
		
		// If there are multiple pages, process them. The forum URL has no query yet, so it starts one.
		if (pageNo > 1){
			pageURL = pageURL + "?" + String.format(wpThreadPageURL, pageNo);
		}

		// Connect to Whirlpool and load the page retrieved from above.
		Document doc = Jsoup.connect(pageURL).userAgent(userAgent).get();

		// get the table list from the page
        Elements threadTitles = doc.select("td.title");
        
        // Here we define the regex to get the thread ID into a group
        Pattern p = Pattern.compile("\\\"/forum-replies.cfm\\?t=(.*?)\\\"");

        // Define the regex to get the number of pages for each thread
        Pattern p2 = Pattern.compile("thread_page_list\\((.*?),(.*?)\\)");

        // go through the list of threads and save results to the threads array
        for (Element threadTitle : threadTitles) {
    		Threads threadResult = new Threads();
        	    	
        	// Match the XHTML using RegEx get the thread ID from the listed thread
        	Matcher m = p.matcher(threadTitle.html());	    		
        	if (m.find()){
        		// Without a thread link, setId is skipped, but the thread is still added to the
        		// list.
        		threadResult.setId(Integer.parseInt(m.toMatchResult().group(1)));
        	}

        	// Match the XHTML using RegEx and get the number of pages in the thread (if applicable)
        	Matcher m2 = p2.matcher(threadTitle.html());	    		
        	if (m2.find()){
        		// The second argument of thread_page_list is taken as the page count. It must
        		// parse as a plain integer, or NumberFormatException aborts the whole list.
        		threadResult.setPageCount(Integer.parseInt(m2.toMatchResult().group(2)));
        	}
        	else{
        		threadResult.setPageCount(1); // If there is no page count on the thread list, default to one page!
        	}
        	
        	threadResult.setName(threadTitle.text()); // read the thread's title text & store in threads variable
        	threads.add(threadResult); // add the thread to the list
		} 
		
	  return threads;  // returns list of all the threads in the forum.
	}
	
	public static Thread getThread(int threadID, int pageNo, int replyID) throws Exception{
		Thread thread = new Thread();
				
		// Process the URL based on if it's a specific reply, a page, or latest reply (default)
		String pageURL = wpBaseURL + String.format(wpThreadURL, threadID);
		
		// A reply ID takes precedence, and pageNo is then ignored. For example, thread 123 with
		// reply 456 gives "/forum-replies.cfm?t=123&r=456".
		if (replyID > 0){
			pageURL = pageURL + String.format(wpThreadReplyURL, replyID);
		}
		else if (pageNo > 1){
			pageURL = pageURL + String.format(wpThreadPageURL, pageNo);
		}
		
		try {
			// Connect Jsoup to the URL and load the page
			Document doc = Jsoup.connect(pageURL).userAgent(userAgent).get();
			
			if (doc != null) {
				// Grab the last <li> attribute from the breadcrumb in order for us to retrieve the thread title
				Elements breadcrumb = doc.select("ul#breadcrumb");
				Elements crumbElements = breadcrumb.select("li");
				Element crumbLast = crumbElements.last();
				  
				if (crumbLast  != null) {
					String threadTitle = crumbLast.text();
					thread.setName(threadTitle);	
				}
				else {
					thread.setName("Unable to retrieve thread title");
				}
			
				// Get current page number
				int currentPageNo = pageNo;
				Pattern currentPagePattern = Pattern.compile("<li class=\\\"current \\\"><a href=\\\"/forum-replies.cfm?(.*?)\\\">(.*?)</a>"); 
			
			    Matcher currentPageMatcher = currentPagePattern.matcher(doc.toString());
			    if (currentPageMatcher.find()){
			    	currentPageNo = Integer.parseInt(currentPageMatcher.toMatchResult().group(2).trim());
			    	thread.setCurrentPageNo(currentPageNo);
			    }

			    // Get total pages, skipping the <li class="current "> tag
				int pageCount = 1;
				Pattern pagePattern = Pattern.compile("<li class=\\\" \\\"><a href=\\\"/forum-replies.cfm?(.*?)\\\">(.*?)</a>"); 

				Matcher pageMatcher = pagePattern.matcher(doc.toString());
				
				// Keeps only the last match, so the total is right only while the page links are
				// listed in ascending order.
				while (pageMatcher.find()){
					pageCount = Integer.parseInt(pageMatcher.toMatchResult().group(2).trim());
				}
				
				// The page links skip the current page, so on the last page the highest link is
				// one short. For example, on page 5 of 5 the links give 4, and this raises it to
				// 5.
				if (currentPageNo > pageCount){
					pageCount = currentPageNo;
				}
				
				thread.setPageCount(pageCount);
				 
	            //Retrieve post user element (div.replymeta is where user name, user ID, post ID, post date, etc is located)
		        Elements postUsers = doc.select("div.replymeta");
				
		        // Process each postUser element individually...
		        for (Element postUser : postUsers){
		        	Post postResult = new Post();
		        	// These defaults are stored when the user link, name or post ID isn't found.
		        	int userID = -1;
		        	int postID = -1;
		        	String userName = "";
		        	Boolean replyEdited = false;
		        	Boolean replyOP = false;
		        	
		        	// User ID (isolate hyperlink from <div class="replymeta">)
					Elements postUserIDs = postUser.select("a");
				    Pattern userPattern = Pattern.compile("\\\"/user/(.*?)\\\"");

		    		Matcher userMatcher = userPattern.matcher(postUserIDs.outerHtml());
		    		if (userMatcher.find()){
		    			userID = Integer.parseInt(userMatcher.toMatchResult().group(1));
		    		}
		    		
		    		// Username is in span.bu_name - loop thru span.bu_name found
					Elements postUsernames = postUser.select("span.bu_name");
	
		        	// If there are several span.bu_name elements, the last one wins.
		        	for (Element postUsername : postUsernames) {
		        		userName = postUsername.text();
		        	} 
		        		
		        	// Read post text from the next element after 'postUser'
		        	Element bodypost = postUser.nextElementSibling();
		        	// Expects each div.replymeta to be followed directly by the element holding
		        	// the post body.
		        	String postBody = bodypost.html();

		        	
		        	// Get post date
		        	Elements dateElements = postUser.select("div.date");
		        	Element dateElement = dateElements.first();
		        	
		        	// Expects a div.date inside the replymeta. For example, "posted 3 hours ago"
		        	// becomes "3 hours ago".
		        	String postedDate = dateElement.text().replace("posted ", "").trim();
		        	
		        	// Get post ID
		        	Elements postIDs = postUser.select("div.tools");
		        	Pattern postPattern = Pattern.compile("id=\\\"short(.*?)\\\"");
		        	
		        	Matcher postMatcher = postPattern.matcher(postIDs.outerHtml());
		        	if (postMatcher.find()){
		        		postID = Integer.parseInt(postMatcher.toMatchResult().group(1));
		        	}

					// Now we need to remove the 'this post was edited' and 'O.P.' elements as they'll interfere with the parser
		    		Pattern postEditedPattern = Pattern.compile("<div class=\"edited\">this post was <b>edited</b></div>");

		    		Matcher postEditedMatcher = postEditedPattern.matcher(postBody);
	    			replyEdited = postEditedMatcher.find();
	    			
	    			// If not an edited post, check the alternate format
	    			if (replyEdited == false){
	    				// Jsoup's html() may pretty-print the markup across lines, so the same
	    				// marker is also matched in this multi-line form.
	    				Pattern postEditedPattern2 = Pattern.compile("<div class=\"edited\">\n this post was \n <b>edited</b>\n</div>");
	    				Matcher postEditedMatcher2 = postEditedPattern2.matcher(postBody);
	    				
	    				replyEdited = postEditedMatcher2.find();
	    			}
	    			
	    			if (replyEdited){
	    				// Remove the edited tag and put this post into the post object
	    				postBody = postBody.replace("<div class=\"edited\">this post was <b>edited</b></div>", "");
	    				postBody = postBody.replace("<div class=\"edited\">\n this post was \n <b>edited</b>\n</div>", "");
	    			}

	    			Pattern isOPPattern = Pattern.compile("<div class=\"op\" title=\"original poster\">O.P.</div>");
		    		Matcher isOPMatcher = isOPPattern.matcher(postBody);
		    		
		    		replyOP = isOPMatcher.find();
	    			
	    			// If not an OP post, check the alternate format
	    			if (replyOP == false){
	    				Pattern isOPPattern2 = Pattern.compile("<div class=\"op\" title=\"original poster\">\n O.P.\n</div>");
	    				Matcher isOPMatcher2 = isOPPattern2.matcher(postBody);
	    				
	    				replyOP = isOPMatcher2.find();
	    			}
		    		
	    			if (replyOP){
	    				// Remove the isOP tag and put this post into the post object
	    				postBody = postBody.replace("<div class=\"op\" title=\"original poster\">O.P.</div>", "");
	    				postBody = postBody.replace("<div class=\"op\" title=\"original poster\">\n O.P.\n</div>", "");
	    			}
	    			
	    			// Some links show up without the http: at the start, this fixes it
	    			postBody = postBody.replace("href=\"//forums.whirlpool.net.au", "href=\"http://forums.whirlpool.net.au");
	    			
	    			// Custom replacements for all the class wrappers that might exist... basically selects from the text and makes them into single lines
	    			Pattern postClassReference = Pattern.compile("<p class=\\\"reference\\\"><a onclick=\\\"jumpToReplyId\\(.*?\\);return false;\\\" title=\\\".*?\\\">(.*?)</a></p>"); 

		    		Matcher postClassReferenceMatcher = postClassReference.matcher(postBody);
		    		// The matcher keeps scanning the body as it was when created. Each replace
		    		// swaps every identical copy, so a repeated reference is rewritten on its
		    		// first find and later finds change nothing.
		    		while (postClassReferenceMatcher.find()){
		        		String fullReference = postClassReferenceMatcher.toMatchResult().group(0);
		        		String referenceText = postClassReferenceMatcher.toMatchResult().group(1);
		        		
		        		// Turns the reply reference into styled plain text and drops its
		        		// jump-to-reply onclick.
		        		String newReference = "<font color=\"#707AAA\"><b><u>" + referenceText + "</u></b></font><br />";
		        		
		        		postBody = postBody.replace(fullReference, newReference);
		    		}

		    		Pattern postClassWcrep1 = Pattern.compile("<span class=\\\"wcrep1\\\">(.*?)</span>"); 

		    		Matcher postClassWcrep1Matcher = postClassWcrep1.matcher(postBody);
		    		// Same technique as the references, mapping the wcrep1 span to a colour.
		    		while (postClassWcrep1Matcher.find()){
		        		String fullReference = postClassWcrep1Matcher.toMatchResult().group(0);
		        		String referenceText = postClassWcrep1Matcher.toMatchResult().group(1);
		        		
		        		String newReference = "<font color=\"#4455AA\">" + referenceText + "</font>";
		        		
		        		postBody = postBody.replace(fullReference, newReference);
		    		}

		    		Pattern postClassWcrep2 = Pattern.compile("<span class=\\\"wcrep2\\\">(.*?)</span>"); 

		    		Matcher postClassWcrep2Matcher = postClassWcrep2.matcher(postBody);
		    		// Same technique, mapping the wcrep2 span to a different colour.
		    		while (postClassWcrep2Matcher.find()){
		        		String fullReference = postClassWcrep2Matcher.toMatchResult().group(0);
		        		String referenceText = postClassWcrep2Matcher.toMatchResult().group(1);
		        		
		        		String newReference = "<font color=\"#9F6E19\">" + referenceText + "</font>";
		        		
		        		postBody = postBody.replace(fullReference, newReference); 
		    		}
		    		
		    		// Replace <li> and </li> with a more suitable alternative - format: "&bull; Text"
		    		postBody = postBody.replace("<li>", "&bull; ");
		    		// Each list item becomes a bullet line followed by a paragraph break.
		    		postBody = postBody.replace("</li>", "<p>");

	    			// Add new post to thread
	    			postResult.setBody(postBody);
	    			postResult.setId(postID);
	    			postResult.setUserId(userID);
	    			postResult.setUserName(userName);
	    			postResult.setEdited(replyEdited);
	    			postResult.setPosted(postedDate);
	    			postResult.setOP(replyOP);
	    				
	    			thread.posts.add(postResult);
		        }
		    }        
		} catch (Exception ex) {
			// Any parse or network failure propagates to the caller, and no partial thread is
			// returned.
			throw (ex);
		}
		
		return thread;
	}
	
	public static String LoadFile(String fileName) throws IOException {
	    //this will read data from the passed filename in the "asset" directory of the application
	    //and will return the data as a string
	    
	    Resources resources = App.context().getResources();
	    InputStream iS = resources.getAssets().open(fileName);
	    
	    byte[] buffer = new byte[iS.available()];
	    iS.read(buffer);
	    
	    ByteArrayOutputStream oS = new ByteArrayOutputStream();
	    oS.write(buffer);
	    oS.close();
	    iS.close();

	    // The bytes are decoded with the platform default charset.
	    return oS.toString();
	}

	public static void launchThreadInBrowser(int threadID, int pageNo){
		// Build the URL
		String pageURL = wpBaseURL + String.format(wpThreadURL, threadID);
		
		// If there are multiple pages, process them
		if (pageNo > 1){
			pageURL = pageURL + String.format(wpThreadPageURL, pageNo);
		}
		
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageURL));
	    // Required because the activity is started from the application context rather than from
	    // an activity.
	    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    App.context().startActivity(browserIntent);
	}
}
