/*
 * Opens a thread from a site link: the URI in the launching intent is split into its path, query
 * parameters and fragment, and a forum-replies.cfm link starts the thread view with the thread,
 * page, reply and in-page post position as extras. Any other link, or one without a positive
 * thread id, opens nothing, and onCreate ends by finishing the activity, so it leaves no screen of
 * its own.
 */
package com.torranor.whirly;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentHandler extends Activity 
{
    private static final int POSTS_PER_PAGE = 20;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);      
        Uri data = getIntent().getData();
                
        List<String> params = data.getPathSegments();
        // A link to the site's front page has no path segment.
        String file = params.isEmpty() ? "" : params.get(0); 
        
        if (file.startsWith("forum-replies.cfm"))
        {
        	int scrollToPost = 1;
        	String fragment = data.getFragment();
        	int threadID = -1;
        	// A missing or non-numeric parameter makes parseInt throw; the empty catch keeps the
        	// default, so an absent t leaves -1 and an absent p leaves page 1.
        	try { threadID = Integer.parseInt(data.getQueryParameter("t")); } catch (Exception e) { }
        	int replyID = -1;
        	try { replyID = Integer.parseInt(data.getQueryParameter("r")); } catch (Exception e) { }
        	int pageNo = 1;
        	try { pageNo = Integer.parseInt(data.getQueryParameter("p")); } catch (Exception e) { }
        	// A fragment "r45" gives post (45 - 1) % 20 + 1 = 5 within its page, and "r40" gives 20.
        	// A bare "r" fails parsing and leaves 1.
        	Pattern replyPattern = Pattern.compile("r([0-9]*)");
            // links without a fragment carry no reply anchor
            if (fragment != null)
            {
                Matcher matcher = replyPattern.matcher(fragment);
                if (matcher.find()) 
            	{
                	try
                	{
                		// Java's remainder keeps the sign of the dividend, so a fragment "r0"
                		// gives (0 - 1) % 20 + 1 = 0.
                		scrollToPost = (Integer.parseInt(matcher.toMatchResult().group(1)) - 1) % POSTS_PER_PAGE + 1;
                	} catch (Exception e) { }
                }
            }
            
            // check things make sense...
            if (threadID > 0)
            	LaunchThread(threadID, pageNo, replyID, scrollToPost);
        }

        finish();
    }
	
	private void LaunchMain()
	{
		
	}

	private void LaunchForum(int forumID)
	{
		
	}

	private void LaunchSubforum(int forumID, int GroupID)
	{
		
	}

	/**
	 * Each value is passed on as parsed, with -1 for a missing reply id.
	 */
	private void LaunchThread(int threadID, int pageNo, int replyID, int scrollToPost)
	{
		Intent threadView = new Intent(IntentHandler.this,
				ThreadView.class);
		
		threadView.putExtra("threadID", threadID);
		threadView.putExtra("pageNo", pageNo);
		threadView.putExtra("replyID", replyID);
		threadView.putExtra("scrollToPost", scrollToPost);		

		startActivity(threadView);
	}
}
