/*
 * Shows one page of a forum's thread list, taking the forum id and title from the launching
 * intent's extras. Every load, whether at start, by pull-to-refresh, or from the previous, next
 * and go-to menu items, runs a ThreadListTask that fetches the page named by pageNo off the UI
 * thread into the shared threads field, then binds a fresh ThreadsAdapter. Menu actions change
 * pageNo before fetching, and shownPageNo remembers the last page bound, so a failed fetch puts
 * pageNo back. Tapping a row opens its thread at page 1; tapping its page-count label opens the
 * last page.
 */
package com.torranor.whirly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ThreadListView extends SherlockActivity 
{
    PullToRefreshListView lv1;
    TextView txtTitle;
    ProgressDialog loadingDlg;
    private int forumID = 0;
    private int pageNo = 1;
    // The page whose threads the list shows. A failed fetch goes back to it.
    private int shownPageNo = 1;
    private String forumTitle = "";
    /**
     * Written by the task's worker step and read in onPostExecute; it holds the latest fetch
     * result, or null after a failure.
     */
    ArrayList<Threads> threads = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threads);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title starts at page 1 to match pageNo; later titles are set only after a page has
		// loaded.
		setTitle("Page 1");

		lv1 = (PullToRefreshListView) findViewById(R.id.lvThreads);
        txtTitle = (TextView) findViewById(R.id.forumtitle);
        txtTitle.setBackgroundColor(Color.parseColor("#78644F"));

        Intent sender = getIntent();
        // getExtras must not be null here; getInt gives 0 if forumID is absent.
        forumID = sender.getExtras().getInt("forumID");
        forumTitle = sender.getExtras().getString("forumTitle");

        txtTitle.setText(forumTitle);

    	// execute runs onPreExecute at once on this thread, so with no pull in progress the
    	// loading dialog shows before onCreate returns.
    	new ThreadListTask().execute();  
    
        lv1.setRefreshingTextColor(Color.GRAY);
        lv1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	// The list is refreshing at this point, so the task skips the dialog and later
            	// ends the pull indicator instead.
            	new ThreadListTask().execute();
            }
        });
        
        lv1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            	
    			Threads threadObject = (Threads) lv1.getRefreshableView().getItemAtPosition(position);
    			// Opens the thread at page 1 with -1 as the reply id, the same value IntentHandler
    			// passes when a link has no reply.
    			ShowThreadNew(
    					threadObject.getId(), 
    					1, -1);  
            }
        });   
        
    }   

    @Override
    protected void onDestroy() {
    	// A load may outlive this screen, but its dialog must close with the screen.
    	if (loadingDlg != null)
    		loadingDlg.dismiss();
    	super.onDestroy();
    }

    // Handle actionbar item clicks here.
	public boolean onOptionsItemSelected(MenuItem item) 
	{  
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            finish();
	            break;
	        case R.id.threadlistmenuprev:
	            GoPrevious();
	            break;
	        case R.id.threadlistmenunext:
	            GoNext();
	            break;
	        case R.id.threadlistmenugoto:
	            SelectPage();
	            break;
	        default:  
	            return super.onOptionsItemSelected(item);
	    }
	    // Returning true tells the action bar the item was handled.
	    return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.threadlist_menu, menu);
		return true;
	}	
    
	/**
	 * Opens a thread at its last page from a row's page-count label. A label such as "12>" loses
	 * its ">" and becomes 12, and any other non-numeric text throws. The view's parent must be a
	 * RelativeLayout that holds the id and name fields.
	 */
	public void pageNoClickHandler(View v)
	{
		int threadId = -1;
		String threadName = "";
		int pageCount = 1;
		
		// Get Parent Relative Layout.
		RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
		
		String sThreadPages = ((TextView)v).getText().toString();		
		sThreadPages = sThreadPages.replace(">", "");
		pageCount = Integer.parseInt(sThreadPages);

		// Get UI controls from the thread list row.
		TextView txtId = (TextView)vwParentRow.findViewById(R.id.threadlistid);
		TextView txtName = (TextView)vwParentRow.findViewById(R.id.threadlistname);
		
		// Get the thread Id value.
		if (txtId != null) {
			threadId = Integer.parseInt(txtId.getText().toString());
		}
		
		// Get the thread name.
		if (txtName != null) {
			threadName = txtName.getText().toString();
		}
		
		ShowThread(threadId, pageCount, pageCount, threadName);
	}   
    
	private void UpdateActionTitle()
	{		
		setTitle("Page " + Integer.toString(pageNo));  		
	}
	
    /**
     * No upper bound is checked here; if the next page cannot be fetched, onPostExecute sets
     * pageNo back to the page still shown.
     */
    private void GoNext()
    {
    	pageNo++;
    	new ThreadListTask().execute();
    }    
    
    private void GoPrevious()
    {
    	// On page 1 the tap does nothing and no fetch starts.
    	if (pageNo > 1)
    	{
    		pageNo--;
    		new ThreadListTask().execute();
    	}
    }
    
	private void SelectPage()
    {
		final EditText input;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
		alert.setTitle("Page No");
		alert.setMessage("Enter page number to jump to");

		// Set an EditText view to get user input 
		input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton("Go!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int value = 1;
				try
				{
					// Empty or unparsable input falls back to page 1; any number that parses, zero
					// included, becomes pageNo as it is.
					value = Integer.parseInt(input.getText().toString());
				} 
				catch (Exception e)
				{
					value = 1;
				}
				
				pageNo = value;
				new ThreadListTask().execute();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
    }    
    
    /**
     * Sends the page count and title along with the page, unlike ShowThreadNew, which sends a
     * reply id instead.
     */
    private void ShowThread(int threadID, int pageNo, int pageCount, String threadTitle)
    {
    	Intent threadView;
    	
		threadView = new Intent(this, ThreadView.class);
		threadView.putExtra("threadID", threadID);
		threadView.putExtra("pageNo", pageNo);
		threadView.putExtra("pageCount", pageCount);
		threadView.putExtra("threadTitle", threadTitle);
		startActivity(threadView);
    }
    
    private void ShowThreadNew(int threadID, int pageNo, int replyID)
    {
    	Intent threadView;
    	
		threadView = new Intent(this, ThreadView.class);
		threadView.putExtra("threadID", threadID);
		threadView.putExtra("pageNo", pageNo);
		threadView.putExtra("replyID", replyID);
		startActivity(threadView);
    }    
    
    private class ThreadListTask extends AsyncTask<Void, Void, Void>  
    {  
        protected void onPreExecute()  
        {  
            super.onPreExecute();
            
            // The dialog is skipped during a pull because the list shows its own refresh
            // indicator; the finally block in onPostExecute makes the same check to close the
            // right one.
            if (!lv1.isRefreshing())
	        	loadingDlg = ProgressDialog.show(ThreadListView.this, "", "Loading threads list...", true);
            
        }  
        @Override  
        protected Void doInBackground(Void... arg0)  
        {  
            // Runs on a worker thread and only writes the threads field; all view work waits for
            // onPostExecute on the UI thread.
            try  
            {  
            	// Null after a failed fetch, so onPostExecute keeps the list shown.
            	threads = wpParser.getThreads(forumID, pageNo);
            }  
            catch (Exception e)  
            {  
                e.printStackTrace();  
                threads = null;
            }  
            return null;  
        }  
        @Override  
        protected void onPostExecute(Void result)  
        {  
        	try  
        	{
        		if (threads == null)
        			throw new IllegalStateException("No threads retrieved");
        		lv1.getRefreshableView().setAdapter(new ThreadsAdapter(ThreadListView.this, threads));
        		UpdateActionTitle();
        		// Recorded last, so shownPageNo changes only once the adapter and the title have
        		// both been set.
        		shownPageNo = pageNo;
        	} 
        	catch (Exception e)
        	{
        		// A failed fetch, or any exception while binding the adapter or updating the title,
        		// ends here instead of escaping: the page shown stays, and so does its number.
        		pageNo = shownPageNo;
        		Toast.makeText(ThreadListView.this, "Unable to retrieve threads at this time.  Try again shortly..", Toast.LENGTH_SHORT).show(); 
        	} 
        	finally
        	{
        		if (!lv1.isRefreshing())
               	 	loadingDlg.dismiss();
        		else
        			lv1.onRefreshComplete();
        	}
        }  
    }
}
