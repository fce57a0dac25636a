/*
 * Shows a cancelled-order screen that slides in with the popup animation. The back key is
 * swallowed, so tapping imageView2 is the only way to close it, and that tap returns to whichever
 * activity started this one without passing anything back.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ComandaAnulata extends Activity {
	String companie_taxi="";	
	String numar_masina="";
	public TextView tv; 	
	
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);   
    overridePendingTransition(R.anim.popup_show_down,	R.anim.popup_hide_down);
    setContentView(R.layout.activity_comanda_anulata);  

    ImageView button = (ImageView) findViewById( R.id.imageView2 );
    button.setOnClickListener(new View.OnClickListener() { 
    	
        public void onClick( View v ) { 	        	
        	finish(); 	        	
        }  
        
    });    
    
    
}

@Override
public void onBackPressed() {// do nothing.	
}
}
