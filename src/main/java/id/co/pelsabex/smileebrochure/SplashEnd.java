/*
 * Shows the closing splash layout. A background thread then sleeps for the splashOutTime string
 * resource, parsed as milliseconds, and in its finally block finishes the activity and ends the
 * process with System.exit(0), whether the sleep completed or was interrupted.
 */
package id.co.pelsabex.smileebrochure;

import android.app.Activity;
import android.os.Bundle;

import id.co.pelsabex.smileebrochure.SupportClasses.BasicDisplaySettings;

public class SplashEnd extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		BasicDisplaySettings.toggleTaskBar(this, false);
		BasicDisplaySettings.toggleStatusBar(this, true);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashend);
        
        Thread timer = new Thread(){
            public void run(){
	            try{
	            	// A non-numeric resource throws NumberFormatException, which isn't caught
	            	// here, but the finally block still runs and exits the process.
	            	int time = Integer.parseInt(SplashEnd.this.getResources().getString(R.string.splashOutTime));
	            	sleep(time);
	            }catch(InterruptedException e){
	                e.printStackTrace();
	            }finally{
	                SplashEnd.this.finish();
	    			System.exit(0);
	            }
            }
        };
        
        timer.start();
	}
}
