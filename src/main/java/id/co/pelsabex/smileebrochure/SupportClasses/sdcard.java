/*
 * Static checks for whether external storage is mounted and whether a file exists at a path.
 */
package id.co.pelsabex.smileebrochure.SupportClasses;

import android.os.Environment;

import java.io.File;

public class sdcard {

	public static boolean isSdPresent() {
		// A read-only mount reports a different state, so it counts as absent.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static boolean checkFileInSD(String strPathCheck) {
		boolean boolFileExist = false;
		File checkFile = new File(strPathCheck);
		boolFileExist = checkFile.exists();
		return boolFileExist;

	}
}
