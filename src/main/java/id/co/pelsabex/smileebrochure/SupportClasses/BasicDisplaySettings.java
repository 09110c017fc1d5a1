/*
 * Static helpers that change an Activity's window: the status bar is shown or hidden by clearing
 * or setting the fullscreen flag, the title bar can be dropped, and the screen density is read in
 * dots per inch.
 */
package id.co.pelsabex.smileebrochure.SupportClasses;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BasicDisplaySettings {
	public static void toggleStatusBar(Activity myActivityReference,
			boolean boolYesNo) {
		WindowManager.LayoutParams attrs = myActivityReference.getWindow()
				.getAttributes();
		if (boolYesNo) {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		myActivityReference.getWindow().setAttributes(attrs);
	}

	public static void toggleTaskBar(Activity myActivityReference,
			boolean boolYesNo) {
		// Passing true does nothing, so a title bar removed earlier is not restored; the request
		// must come before the content view is set.
		if (!boolYesNo) {
			myActivityReference.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
	
	public static int getMetricDPI(Activity myActivityReference){
		DisplayMetrics metrics = new DisplayMetrics();
		myActivityReference.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		
		return metrics.densityDpi;
	}
}
