/*
 * Login screen. A tap validates the fields and starts LoginAsyncTask, which sends the user name
 * and a Base64-encoded password as a GET query and keeps the sixth line of the reply.
 * onPostExecute then either shows a failure dialog, or writes that line to a session file on
 * external storage and opens MainMenu. onCreate loads the storage path, file name and base URL
 * that both the startup session check and the task use, so the task only works after onCreate has
 * run. Before any login, onCreate also checks for external storage and a required companion
 * package, and skips straight to MainMenu if the session file already exists.
 */
package id.co.pelsabex.smileebrochure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import id.co.pelsabex.smileebrochure.SupportClasses.BasicDisplaySettings;
import id.co.pelsabex.smileebrochure.SupportClasses.sdcard;
import id.co.pelsabex.smileebrochure.SupportClasses.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Login extends Activity {
	
	EditText etUser,etPass;
	ImageView ivLogInButton;
	RelativeLayout rlLoading;
	/**
	 * Storage sub-path and session file name from string resources. Joined to the external storage
	 * directory, they give the one file path that both the startup check and the task's write use.
	 */
	String strStoragePath,strFileDiv;
	
	int i = 0;
	/**
	 * Collects one line per failed rule. It is cleared at the start of each tap, so messages from
	 * an earlier tap don't carry over.
	 */
	String strErrorMsg = "";
	/**
	 * Base URL. The request appends "exl?u=...&p=...&t=1" directly to it, with no separator added.
	 */
	String strUrlMain = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		BasicDisplaySettings.toggleTaskBar(this, false);
		BasicDisplaySettings.toggleStatusBar(this, true);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        ivLogInButton = (ImageView)findViewById(R.id.ivLoginButton);
        rlLoading = (RelativeLayout)findViewById(R.id.rlLoading);
        etUser = (EditText)findViewById(R.id.etUser);
        etPass = (EditText)findViewById(R.id.etPass);
        strStoragePath = this.getResources().getString(R.string.storagepath);
        strFileDiv = this.getResources().getString(R.string.filediv);
        strUrlMain = this.getResources().getString(R.string.url_main);
        
        
        ivLogInButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
            	// Both fields are always checked, so the dialog lists every failing field rather
            	// than only the first.
            	boolean boolValid = true;
            	strErrorMsg = "";
            	
            	String user = etUser.getText().toString().trim();
            	if(!validator.isNotEmptyValidator(user, 3)){
            		strErrorMsg = strErrorMsg + "* UserName tidak boleh kosong dan minimal 3 karakter.\n";
            		boolValid = false;
        		}
            	
        		String pass = etPass.getText().toString().trim();
        		if(!validator.isNotEmptyValidator(pass, 3)){
            		strErrorMsg = strErrorMsg + "* Password tidak boleh kosong dan minimal 3 karakter.\n";
            		boolValid = false;
        		}
        		
        		
            	if(boolValid){
            		// The button stays unclickable and the overlay visible until onPostExecute
            		// restores them. That happens after the "Coba Kembali" choice or a failed file
            		// write; a successful login leaves the screen instead.
            		new LoginAsyncTask().execute((Void[])null);
            		
            		ivLogInButton.setClickable(false);
               	 	rlLoading.setVisibility(View.VISIBLE);
            	}else{
                	AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                	builder.setTitle("Informasi");
                	builder.setMessage(strErrorMsg);
                	builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener(){
            			public void onClick(DialogInterface arg0, int arg1) {
            				// Only the password is cleared; the user name is kept for the retry.
            				etPass.setText("");
            				etPass.requestFocus();
            			}
            		});
                	AlertDialog alert = builder.create();
                	alert.show();
            	}
            	
            }
        });
        
        // Three startup checks run one after another: storage, companion package, then session
        // file. None of them returns early, so several dialogs can stack, and the session redirect
        // can still happen after a dialog was shown.
        if(!sdcard.isSdPresent())	{
        	AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        	builder.setTitle("Informasi");
			builder.setMessage("SMiLe e-Brochure tidak menemukan sdcard/media penyimpanan eksternal. Pastikan media tersebut tersedia.");
		    builder.setNegativeButton("Tutup Aplikasi", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	Intent itSplashEnd = new Intent(Login.this,SplashEnd.class);
						itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(itSplashEnd);
						finish();
		           }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
		}
        
        try {
        	// Only the thrown exception matters; the returned package info is discarded.
        	getPackageManager().getPackageInfo("com.rimage.signal.pdfreader", 0);
        } catch (PackageManager.NameNotFoundException e) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        	builder.setTitle("Informasi");
			builder.setMessage("SMiLe e-Brochure tidak menemukan aplikasi pendukung. Mohon download aplikasi pendukung tersebut terlebih dahulu.");
			
			// Download opens the store listing through a market: URI and leaves this activity
			// running underneath.
			builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				        marketIntent.setData(Uri.parse("market://details?id=com.rimage.signal.pdfreader"));
				        startActivity(marketIntent);
				 }
			});
		    builder.setNegativeButton("Tutup aplikasi", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	Intent itSplashEnd = new Intent(Login.this,SplashEnd.class);
						itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(itSplashEnd);
						finish();
		           }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
		}
        
        // An existing session file means the user is already logged in
    	if(sdcard.checkFileInSD(Environment.getExternalStorageDirectory() + strStoragePath + strFileDiv)){
    		Intent itMainMenu = new Intent(Login.this,MainMenu.class);
    		itMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itMainMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// finish() comes before startActivity here, which still launches MainMenu because
			// finish only schedules this activity's destruction.
			finish();
    		startActivity(itMainMenu);
    	}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every branch, including ids not listed, returns true, so the menu event is always
	    // reported as handled.
	    switch (item.getItemId()) {
	    	case R.id.exit:
	    		Login.this.dialogExit();
	    		break;
	    	case R.id.signout:
	    		Login.this.dialogSignOut();
	    		break;
	    	case R.id.about:
	    		Intent itAbout = new Intent(this, AboutUs.class);
				itAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(itAbout);
	    		break;
	    }
	    return true;
	}
	
	public void dialogExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setMessage("Apakah anda ingin keluar?")
		       .setCancelable(false)
		       .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	   // Exiting goes through SplashEnd, which ends the whole process after
		        	   	   // its delay. CLEAR_TOP removes anything above an existing SplashEnd in
		        	   	   // the task.
		        	   	   Intent itSplashEnd = new Intent(Login.this,SplashEnd.class);
		        		   itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		   itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		   startActivity(itSplashEnd);
		        		   Login.this.finish();
		           }
		       })
		       .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void dialogSignOut(){
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setMessage("Apakah anda ingin sign-out?")
		       .setCancelable(false)
		       .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	   // Sign-out starts a fresh Login without touching storage. The new
		        	   	   // instance runs the same startup checks, including the session-file
		        	   	   // check.
		        	   	   Intent itSignOut = new Intent(Login.this,Login.class);
		        		   itSignOut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		   startActivity(itSignOut);
		        		   Login.this.finish();
		           }
		       })
		       .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onBackPressed() {
	   	// Back never closes the activity directly; it always goes through the exit confirmation.
	   	Login.this.dialogExit();
	}
	
	/**
	 * Runs the request off the UI thread. doInBackground stores the chosen reply line in
	 * strLoginResult, and onPostExecute reads it on the UI thread once the request ends or fails.
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Integer, Void> {
		int myProgress;
		/**
		 * Starts empty, so a failed request, or one whose exception was caught, reaches
		 * onPostExecute as an empty result and is handled as a rejected login.
		 */
		String strLoginResult = "";
		
		@Override
	    protected void onPostExecute(Void result) {			
			Log.v("Login Result > "  , strLoginResult + ";");
			
			// The literal "xx" and an empty string both count as rejected credentials. The empty
			// case also covers network errors and replies with fewer than six lines.
			if(strLoginResult.equals("xx") || strLoginResult.equals("") || strLoginResult.equals(null)){
	    		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
	        	builder.setTitle("Login Gagal");
				builder.setMessage("User ID atau password salah.");
			    builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   	etPass.setText("");
		    				etPass.requestFocus();
		    				
		    				ivLogInButton.setClickable(true);
		    				rlLoading.setVisibility(View.GONE);
			           }
			    });
			    builder.setNegativeButton("Keluar", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   	Intent itSplashEnd = new Intent(Login.this,SplashEnd.class);
			        		itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        		startActivity(itSplashEnd);
			        		finish();
			           }
			    });
			    AlertDialog alert = builder.create();
			    alert.show();
	    	}else{
		    	try {
					// The directory is created on demand. FileWriter opens without append, so the
					// reply line becomes the whole file and replaces any earlier session.
					File root = new File(Environment.getExternalStorageDirectory() + strStoragePath);
					if (!root.exists()) {root.mkdirs();}  
					
					File gpxfile = new File(root, strFileDiv);
					FileWriter writer = new FileWriter(gpxfile);
					writer.append(strLoginResult);
					writer.flush();
					writer.close();
					
					Login.this.finish();
					Intent itMainMenu = new Intent(Login.this,MainMenu.class);
					itMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					itMainMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(itMainMenu);
		        }
		        catch(IOException e)
		        {
		        	// Only the button and the loading overlay are restored; the user stays on the
		        	// login screen and can tap again.
		        	ivLogInButton.setClickable(true);
		        	rlLoading.setVisibility(View.GONE);
		        }
        	}
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        myProgress = 0;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    }
	
	    @Override
	    protected Void doInBackground(Void... params) {
            try
            {
            	URL url;
            	
                // These values mark stages 20 to 100, but onProgressUpdate is empty, so nothing is
                // displayed.
                publishProgress(20);              
                // Read again from the view rather than the trimmed value checked on tap, so
                // leading or trailing spaces are sent as typed.
                String strUser = etUser.getText().toString();
                // The UTF-8 bytes are Base64-encoded without line wrapping and then URL-encoded,
                // because Base64 can contain '+', '/' and '='. For example, "abc" becomes "YWJj".
                String strPass = Base64.encodeToString(etPass.getText().toString().getBytes("UTF-8"), Base64.NO_WRAP);
                String strUrlLoginFullpath = strUrlMain + "exl?u=" + URLEncoder.encode(strUser, "UTF-8") + "&p=" + URLEncoder.encode(strPass, "UTF-8") +"&t=1";
                
                System.out.println(strUrlMain);
                url = new URL(strUrlLoginFullpath);
                
                publishProgress(40);
                                
                URLConnection urlConn = url.openConnection(); 
	        	// Connect and read timeouts are 50000 ms each, so a stalled server can keep the
	        	// overlay up for about 50 s in each phase.
	        	urlConn.setConnectTimeout(50000);
	        	urlConn.setReadTimeout(50000);
	        	
	        	// No charset is passed, so the reply is decoded with the platform default charset.
	        	BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
	            String inputLine;
	            
	            
	            publishProgress(60);
	            // The login result is on the sixth line of the response
	            int i = 0;
	            	while ((inputLine = in.readLine()) != null) 
	            	{
	            		Log.v("Login" , i + ", return:" + inputLine + "; url: " + strUrlMain);


			            // i counts from 0, so i==5 is the sixth line. Later lines are still read
			            // and logged but ignored; with fewer than six lines the result stays
			            // empty.
			            if(i==5){
			            	Log.v("Login" , "RESULT >" + i + ", return:" + inputLine + "; url: " + strUrlMain);
			            	strLoginResult = inputLine;
			            }
	                

			            i++;
	                }
	            in.close();
	            
                publishProgress(80);                
                
                publishProgress(100);
            }
            catch (MalformedURLException e) { 
    			Log.v("KxL", "MalformedURLException=" + e.toString());
            }
            catch (IOException e) { 
            	Log.v("KxL", "IOException=" + e.toString());
            }
            return null;
	    }		 
	}
}
