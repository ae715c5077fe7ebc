package com.weldania.android.nml;

import android.app.Activity;
import android.os.Bundle;

public class TwitterCallBack extends Activity {
	
	 protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	       
	    }
	 
	 
	 protected void onResume() {
		
	        NmlTwitter o = new NmlTwitter();  
	        o.resume(this);
	        finish();
		super.onResume(); 	
		}
}
