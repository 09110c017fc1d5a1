/*
 * Shows the about screen and counts taps on its image. On every fiftieth tap it resets the
 * counter, decodes a Base64 string as UTF-8 and shows the text in a non-cancelable dialog with a
 * single dismiss button.
 */
package id.co.pelsabex.smileebrochure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import id.co.pelsabex.smileebrochure.SupportClasses.BasicDisplaySettings;

import java.io.UnsupportedEncodingException;

public class AboutUs extends Activity {
	/**
	 * Tap counter shared with the click listener. It belongs to this activity instance, so a
	 * recreated activity starts again from zero.
	 */
	int clickCount = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Every activity in this document makes these two display calls before super.onCreate and
		// setContentView.
		BasicDisplaySettings.toggleTaskBar(this, false);
		BasicDisplaySettings.toggleStatusBar(this, true);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        ImageView ivAbout = (ImageView)findViewById(R.id.ivAbout);
        ivAbout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
            	clickCount = clickCount + 1;
            	
            	// Hidden message shown after 50 taps on the image
            	if(clickCount == 50){
            		clickCount = 0;
            		String strBase64 = "U01pTGUgZS1Ccm9jaHVyZSB3YXMgY3JlYXRlZCBieSBFcndpbiBGcmFuc2lzY3VzIChlZnJhbnNpc2N1c0BnbWFpbC5jb20gfCArNjI4OTkwNzc3NTU1KSwgSmFrYXJ0YSAyMDEyLg==";
            		byte[] data = Base64.decode(strBase64, Base64.DEFAULT);
            		// temp starts as the encoded text, so the dialog still has a message if the
            		// UTF-8 conversion throws.
            		String temp=strBase64;
            		try {
						temp = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}        		
	        			AlertDialog.Builder builder = new AlertDialog.Builder(AboutUs.this);
	        			builder.setMessage(temp)
	        			       .setCancelable(false)
	        			       .setNegativeButton("Thank you :)", new DialogInterface.OnClickListener() {
	        			           public void onClick(DialogInterface dialog, int id) {
	        			                dialog.cancel();
	        			           }
	        			       });
	        			AlertDialog alert = builder.create();
	        			alert.show();
            	}
            }
        });
		
	}
}
