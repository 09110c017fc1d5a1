/*
 * Shows the opening splash layout. A background thread then sleeps for the splashInTime resource
 * in milliseconds. In a finally block, so that it also happens when interrupted, it finishes this
 * activity and starts Login with the CLEAR_TOP and NEW_TASK flags.
 */
package id.co.pelsabex.smileebrochure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import id.co.pelsabex.smileebrochure.SupportClasses.BasicDisplaySettings;

public class SplashStart extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		BasicDisplaySettings.toggleTaskBar(this, false);
		BasicDisplaySettings.toggleStatusBar(this, true);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashstart);
        
        Thread timer = new Thread(){
            public void run(){
	            try{
	            	int time = Integer.parseInt(SplashStart.this.getResources().getString(R.string.splashInTime));
	            	sleep(time);
	            }catch(InterruptedException e){
	                e.printStackTrace();
	            }finally{
	            	SplashStart.this.finish();
	    			Intent itLogin = new Intent(SplashStart.this,Login.class);
	    			itLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					itLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			// Called from the timer thread after finish(); the finishing activity's
	    			// context is still used to launch Login.
	    			startActivity(itLogin);
	            }
            }
        };
        
        timer.start();
	}
}
