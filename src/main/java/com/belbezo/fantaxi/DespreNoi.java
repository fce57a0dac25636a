/*
 * Shows the about-us screen, where three text labels act as menu links. Each tap starts
 * FirstScreen, FeedBack or Dispecerat as a new activity.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class DespreNoi extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);	
        overridePendingTransition(R.anim.popup_show_down,	R.anim.popup_hide_down);
        setContentView(R.layout.despre_noi);        
        
        // The listeners are final fields set during construction, before onCreate runs, so they
        // are never null here.
        findViewById(R.id.textView1).setOnClickListener(buttonHome);
        findViewById(R.id.textView3).setOnClickListener(buttonFeedback);
        findViewById(R.id.textView2).setOnClickListener(buttonDispecerat);
        
    }	
	
	private final View.OnClickListener buttonFeedback = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	// DespreNoi is not finished, so moving back and forth between menu screens keeps
        	// stacking new activities on the back stack.
        	Intent myIntent = new Intent(DespreNoi.this, FeedBack.class);	        	
        	DespreNoi.this.startActivity(myIntent);	        	
        }
    };
    
    private final View.OnClickListener buttonDispecerat = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	Intent myIntent = new Intent(DespreNoi.this, Dispecerat.class);	        	
        	DespreNoi.this.startActivity(myIntent);	        	
        }
    };
    
    private final View.OnClickListener buttonHome = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	Intent myIntent = new Intent(DespreNoi.this, FirstScreen.class);	        	
        	DespreNoi.this.startActivity(myIntent);	        	
        }
    };    
}
