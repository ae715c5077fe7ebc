/*
 * Receives the OAuth browser redirect: each onResume hands this activity's intent to a new
 * NmlTwitter to finish sign-in, then closes the activity.
 */
package com.weldania.android.nml;

import android.app.Activity;
import android.os.Bundle;

public class TwitterCallBack extends Activity {
	
	 protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	       
	    }
	 
	 
	 protected void onResume() {
		
	        NmlTwitter nmlTwitter = new NmlTwitter();  
	        nmlTwitter.resume(this);
	        finish();
		super.onResume(); 	
		}
}
