/*
 * Shows a fixed about screen: the layout's text view gets a block of HTML turned into styled text,
 * and its links are made tappable. The action bar's up arrow closes the screen and returns to
 * whatever opened it.
 */
package com.torranor.whirly;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class Information extends SherlockActivity {
    TextView txtInformation;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.information);
		setTitle("Information");  
	    // Shows the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    txtInformation = (TextView) findViewById(R.id.tvinformation);
	    // Html.fromHtml turns the markup into styled text; each <p> starts a new paragraph and the
	    // anchors become link spans.
	    txtInformation.setText(Html.fromHtml("<b>whirly</b> is a personal project I created simply to have an easier " +
	    		"way to view the forums on a phone than using Android's web browser." +
	    		"" +
	    		"<p>" +
	    		"<b>Need an app for you or your company?  Contact me to discuss!</b>" +
	    		"<p>" +
	    		"If you'd like to support development of whirly, all I ask is that you simply use it, " +
	    		"and if you run into any problems, shoot me an email at <a href=\"mailto:support@appdev.example\">support@appdev.example</a>" +
	    		"<p>" +
	    		"As whirlpool is provided to us free of charge by Sam, this app will always be " +
	    		"free of charge and free of ads.  If however for some reason you feel that shouting " +
	    		"me a beer will help development, you can " +
	    		"<a href=\"https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PAYPAL_BUTTON_ID\">click right here</a> to throw me a few bucks via PayPal. " +
	    		"(Note: Highly unlikely to increase development rate, more likely to increase BAC level.)" +
	    		"<p>" +
	    		"Enjoy the app, don't forget to check for updates every now and then, " +
	    		"and most importantly: please provide feedback! whirly will continue to improve " +
	    		"with community bug reports and suggestions." +
	    		"<p>" +
	    		"Cheers," +
	    		"<br />kb."));
        // Without this movement method the link spans would show but would not respond to taps.
        txtInformation.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Returns true for the home item to mark it handled after finishing; any other item goes to
	 * the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
		    break;
		    default:
		        return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
