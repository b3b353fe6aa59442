/*
 * Shows one page of posts from a forum thread and lets the user move between pages with buttons, a
 * page-number dialog or pull-to-refresh. Every page change sets pageNo and starts a new
 * ThreadViewTask. The task calls beginThreadRetrieve on the UI thread and UpdateThreadView in the
 * background, which fetches into the thread field. It then hands the result to endThreadRetrieve,
 * which reads the page count, title and current page and sets the list adapter. The task holds its
 * activity only through attach and detach, so onRetainNonConfigurationInstance can pass a running
 * fetch to the next instance.
 */
package com.torranor.whirly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ThreadView extends SherlockActivity {
	PostAdapter postAdapter;
	private int threadID = 0;
	private int pageNo = 1;
	/**
	 * Sent only with the first fetch, because UpdateThreadView sets it back to -1 afterwards.
	 */
	private int replyID = -1;
	/**
	 * List position to scroll to after a load; values of 1 or less mean no scroll.
	 */
	private int scrollToPost = 1;
	/**
	 * Starts at 1, so GoNext and GoLast do nothing until a page has loaded and set the real count.
	 */
	private int pageCount = 1;
	// The page that the list shows, 0 before the first load. A failed fetch goes back to it.
	private int shownPageNo = 0;
	private String threadTitle = "";
	/**
	 * Result of the latest fetch, null when it failed. UpdateThreadView writes it in the
	 * background and the task's onPostExecute writes it again on the UI thread.
	 */
	Thread thread;
	private ThreadViewTask retrieveTask = null;
	PullToRefreshListView lv1;
	
	ImageButton btnNavFirst;
	ImageButton btnNavPrev;
	ImageButton btnNavNext;
	ImageButton btnNavLast;
	ImageButton btnNavGoto;
	Button btnPrev;
	Button btnNext;
	TextView txtTitle;
	ProgressDialog loadingDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		btnPrev = (Button)findViewById(R.id.buttonprevious);
		btnNext = (Button)findViewById(R.id.buttonnext);
		btnNavFirst = (ImageButton)findViewById(R.id.threadnavfirst);
		btnNavPrev = (ImageButton)findViewById(R.id.threadnavprev);
		btnNavGoto = (ImageButton)findViewById(R.id.threadnavgoto);
		btnNavNext = (ImageButton)findViewById(R.id.threadnavnext);
		btnNavLast = (ImageButton)findViewById(R.id.threadnavlast);
    	lv1 = (PullToRefreshListView) findViewById(R.id.lvPosts);
		txtTitle = (TextView) findViewById(R.id.title);
		
		Intent sender = getIntent();		
		// Bundle.getInt gives 0 for an absent key, so a missing replyID or scrollToPost arrives as
		// 0.
		threadID = sender.getExtras().getInt("threadID");
		pageNo = sender.getExtras().getInt("pageNo");
		replyID = sender.getExtras().getInt("replyID");
		scrollToPost = sender.getExtras().getInt("scrollToPost");
		
		txtTitle.setBackgroundColor(Color.parseColor("#78644F"));
		lv1.setRefreshingTextColor(Color.GRAY);
		// Refetches the current pageNo. Because the list is refreshing, beginThreadRetrieve shows
		// no dialog and endThreadRetrieve calls onRefreshComplete instead of dismissing one.
		lv1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				retrieveTask = new ThreadViewTask(ThreadView.this);
				retrieveTask.execute();
			}
		});

		btnNavFirst.setOnClickListener(mNavFirstClickListener);
		btnNavPrev.setOnClickListener(mNavPrevClickListener);
		btnNavGoto.setOnClickListener(mNavGotoClickListener);
		btnNavNext.setOnClickListener(mNavNextClickListener);
		btnNavLast.setOnClickListener(mNavLastClickListener);
		
		btnNavFirst.setBackgroundColor(Color.TRANSPARENT);
		btnNavPrev.setBackgroundColor(Color.TRANSPARENT);
		btnNavGoto.setBackgroundColor(Color.TRANSPARENT);
		btnNavNext.setBackgroundColor(Color.TRANSPARENT);
		btnNavLast.setBackgroundColor(Color.TRANSPARENT);
		
		// Non-null only when a previous instance handed over its task. Reattaching lets the
		// running task report to this instance, behind its own dialog, instead of starting another
		// fetch. A finished task reports no more, so its page is shown here.
		retrieveTask = (ThreadViewTask)getLastNonConfigurationInstance();
		if (retrieveTask == null) {
			retrieveTask = new ThreadViewTask(this);
			retrieveTask.execute();
		} else {
			retrieveTask.attach(this);
			// The old instance dismissed its own dialog, so a new one is shown here for the
			// reattached task.
			beginThreadRetrieve();
			if (retrieveTask.getStatus() == AsyncTask.Status.FINISHED)
				retrieveTask.onPostExecute(null);
		}
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.thread_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	        result = true;
	        break;
	    case R.id.threadmenubrowser:
	    	// Opens the page currently held in pageNo.
	    	wpParser.launchThreadInBrowser(threadID, pageNo);
	    	result = true;
	    	break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
		
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Drops the reference to the dying instance, and closes its dialog. Task callbacks that
		// fire while detached are skipped because each checks for a null activity.
		retrieveTask.detach();
		if(loadingDlg!=null)
			loadingDlg.dismiss();
		return(retrieveTask);
	}
	
	private OnClickListener mNavFirstClickListener = new OnClickListener() {
		public void onClick(View v) {
			GoFirst();
		}
	};

	private OnClickListener mNavPrevClickListener = new OnClickListener() {
		public void onClick(View v) {
			GoPrevious();		
		}
	};
	
	private OnClickListener mNavGotoClickListener = new OnClickListener() {
		public void onClick(View v) {
			SelectPage();
		}
	};
	
	private OnClickListener mNavNextClickListener = new OnClickListener() {
		public void onClick(View v) {
			GoNext();		
		}
	};
	
	private OnClickListener mNavLastClickListener = new OnClickListener() {
		public void onClick(View v) {
			GoLast();
		}
	};
	/**
	 * Runs on the background thread from doInBackground, so it only sets fields. If the fetch
	 * throws, thread is null, so endThreadRetrieve shows its toast and keeps the page shown.
	 */
	private void UpdateThreadView()
	{
		try
		{
			thread = wpParser.getThread(threadID, pageNo, replyID);
		}
		catch(Exception ex)
		{
			thread = null;
		}
		replyID = -1;
	}
	/**
	 * Each navigation method changes pageNo before starting the task, because the fetch reads
	 * pageNo. For example, on page 3 of 3 nothing happens.
	 */
	private void GoNext() {
		if(pageNo < pageCount)
		{
			pageNo++;
			retrieveTask = new ThreadViewTask(this);
			retrieveTask.execute();
		}
	}
	
	private void GoPrevious() {
		if(pageNo > 1)
		{
			pageNo--;
			retrieveTask = new ThreadViewTask(this);
			retrieveTask.execute();
		}
	}
	
	/**
	 * Skipped when already on page 1, so no redundant fetch starts.
	 */
	private void GoFirst() {
		if(pageNo > 1)
		{
			pageNo = 1;
			retrieveTask = new ThreadViewTask(this);
			retrieveTask.execute();
		}
	}
	
	private void GoLast() {
		if(pageNo < pageCount)
		{
			pageNo = pageCount;
			retrieveTask = new ThreadViewTask(this);
			retrieveTask.execute();
		}
	}
	
	/**
	 * A parse failure leaves newpage at 0, which fails the range check. With pageCount 5, input
	 * "7" or an empty field shows the toast, and "2" loads page 2.
	 */
	private void SelectPage()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Page No");
		alert.setMessage("Enter page number to jump to");
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton("Go!", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			int newpage = 0;
			try
			{
				newpage = Integer.parseInt(input.getText().toString());
			}
			catch(Exception e)
			{
				
			}
			if(newpage > 0 && newpage <= pageCount)
			{
				pageNo = newpage;
				retrieveTask = new ThreadViewTask(ThreadView.this);
				retrieveTask.execute();
			}
			else
				Toast.makeText(ThreadView.this, "Invalid page specified", Toast.LENGTH_SHORT).show();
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
	 * The action bar shows, for example, "Page 2/5", and the thread name goes to the header view.
	 */
	private void UpdateTitles()
	{
		this.setTitle("Page " + Integer.toString(pageNo) + "/" + Integer.toString(pageCount));
		txtTitle.setText(threadTitle);
	}
	
	/**
	 * Runs on the UI thread, from onPreExecute and from onCreate when a task is reattached. During
	 * pull-to-refresh the list shows its own indicator, so no dialog is opened.
	 */
	public void beginThreadRetrieve()
	{
		if(!lv1.isRefreshing())
			loadingDlg = ProgressDialog.show(this, "", "Retrieving thread...", true);
	}
	
	/**
	 * Runs on the UI thread after a fetch. The page number comes from the fetched thread rather
	 * than the request. A null thread throws on the first line and ends in the catch.
	 */
	public void endThreadRetrieve()
	{
		try
		{
			pageCount = thread.getPageCount();
			threadTitle = thread.getName();
			pageNo = thread.getCurrentPageNo();
			UpdateTitles();
			shownPageNo = pageNo;
			// Any failure here ends in the toast below. The list then keeps its previous adapter.
			postAdapter = new PostAdapter(this,thread.posts);
			postAdapter.notifyDataSetChanged();
			lv1.getRefreshableView().setAdapter(postAdapter);				
		}
		catch(Exception e)
		{
			// Restores the page still on screen, so navigation counts from it. For example, on
			// page 2 GoNext sets 3; if the fetch fails, pageNo returns to 2.
			if(shownPageNo > 0)
				pageNo = shownPageNo;
			Toast.makeText(this, "Unable to retrieve thread at this time.  Try again shortly..", Toast.LENGTH_SHORT).show();
		}
		finally
		{
			// Closes whichever indicator beginThreadRetrieve chose.
			if(!lv1.isRefreshing())
				loadingDlg.dismiss();
			else
				lv1.onRefreshComplete();
		}
		// Runs after success or failure, and the reset to 1 makes it happen only once.
		if(scrollToPost>1)
		{
			lv1.getRefreshableView().smoothScrollToPosition(scrollToPost);
			scrollToPost=1;
		}
			
	}

	/**
	 * Static, so it keeps no hidden reference to an activity. The activity field is its only link,
	 * swapped by attach and detach.
	 */
	static class ThreadViewTask extends AsyncTask<Void, Void, Void> {
		ThreadView activity=null;
		// The fetched page, kept here for the instance that the task reports to.
		Thread thread=null;
		
		ThreadViewTask(ThreadView activity) {
			attach(activity);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activity!=null) {
				activity.beginThreadRetrieve();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// A local copy, so a detach during the run cannot make activity null between the check
			// and the call.
			ThreadView source=activity;
			if(source!=null) {
				source.UpdateThreadView();	
				// Kept in the task so that the instance it reports to receives the result even if
				// another instance ran the fetch.
				thread=source.thread;
			}
			return(null);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(activity!=null) {
				// Must be set before endThreadRetrieve reads thread.
				activity.thread=thread;
				activity.endThreadRetrieve();
			}
		}
		
		void detach() {
			activity=null;
		}
		
		void attach(ThreadView activity) {
			this.activity=activity;
		}
	}
}
