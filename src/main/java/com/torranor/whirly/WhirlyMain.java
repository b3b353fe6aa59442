/*
 * Lists the forums and opens a forum's thread list when one is tapped. onCreate starts a
 * ForumsTask, which shows a progress dialog and fetches the forums through wpParser in the
 * background. On the UI thread it then either sets a ForumsAdapter on the list or shows a toast.
 * Tapping a row starts ThreadListView with the forum's id and name as extras. The options menu
 * opens the Information activity.
 */
package com.torranor.whirly;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class WhirlyMain extends SherlockActivity {
	/**
	 * Stays null until a fetch succeeds; onPostExecute uses this to choose between the list and
	 * the toast.
	 */
	ArrayList<Forums> forums = null;
	ProgressDialog loadingDlg;
	ListView lv1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(Html.fromHtml("<b>whirly</b>"));
		getSupportActionBar();
		lv1 = (ListView) findViewById(R.id.listView1);
		new ForumsTask().execute();
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
			{
				// The cast relies on the adapter set in onPostExecute holding Forums items.
				Forums forumObject = (Forums) lv1.getItemAtPosition(position);
				ShowThreads(forumObject.getId(), forumObject.getName());
			}
		});
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.forumlist_menu, menu);    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	    case R.id.forumlistmenuinfo:
			ShowInfo();
			result=true;
			break;
		default:
			result=super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	private void ShowInfo()
	{
		Intent intent = new Intent(this,Information.class);
        startActivity(intent);

	}
	
	private void ShowThreads(int forumID, String forumTitle)
	{
		Intent intent = new Intent(this,ThreadListView.class);
        intent.putExtra("forumID",forumID);
        intent.putExtra("forumTitle", forumTitle);
        startActivity(intent);
	}
		
	/**
	 * An inner class, so it can reach the activity's forums, loadingDlg and lv1 fields.
	 */
	private class ForumsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDlg = ProgressDialog.show(WhirlyMain.this, "", "Loading forums list...", true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				forums = wpParser.getForums();
			}
			catch(Exception e)
			{
				// A failure leaves forums null, which leads to the toast in onPostExecute.
				e.printStackTrace();
			}
			return(null);
		}
		@Override
		protected void onPostExecute(Void result) {
			// Dismissed first, so the dialog closes whether the fetch succeeded or not.
			loadingDlg.dismiss();
			if(forums!=null)
			{
				ForumsAdapter forumAdapter = new ForumsAdapter(WhirlyMain.this,forums);
				lv1.setAdapter(forumAdapter);
			}
			else
				Toast.makeText(WhirlyMain.this, "Unable to retrieve forums at this time.  Try again shortly..", Toast.LENGTH_SHORT).show();
		}
	}
}
