/*
 * Shows a grid of brochure thumbnails read from a list file on external storage, and downloads,
 * update-checks and opens the matching PDFs. onCreate builds the server URLs and local paths from
 * string resources and starts a rotating background. It then loads the list through
 * checkAvailableFilesOnSDCard, which asks to fetch the list from the server when no list file
 * exists. CheckServerAsyncTask fetches and sorts the list, generateNoteOnSD writes it to storage
 * and reloads it, and generatePDFButton rebuilds the grid. Each tile's click listener starts
 * DownloadAsyncTask or UpdateAsyncTask; these share the path fields, the tile array and
 * boolNeedUpdate with the activity, and end by opening the PDF through viewPdf.
 */
package id.co.pelsabex.smileebrochure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import id.co.pelsabex.smileebrochure.SupportClasses.BasicDisplaySettings;
import id.co.pelsabex.smileebrochure.SupportClasses.sdcard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenu extends Activity {
	private ScrollView svEpolicyNAB;
	private RelativeLayout rlMenuContainer,rlLoading;
	/**
	 * One ImageView per list entry, at the same index as the entry in lstContent; the async tasks
	 * update a tile by that index after a download, so the array is rebuilt whenever the grid is
	 * rebuilt.
	 */
	ImageView [] ivThumbnailPlaceHolder;
	/**
	 * Horizontal row layouts, each holding up to two tiles. The array is sized to the item count,
	 * but only one slot per row is filled, because its index advances once per finished row.
	 */
	LinearLayout [] linlayIconHolder;
	private EditText txtContainer;
	/**
	 * Each URL is the main URL plus a suffix resource. Local paths are plain string joins of the
	 * storage root, strStoragePath, an optional strThumbnailFolder and the file name, so those
	 * resources must carry their own separators. strLocalFileName is overwritten on every pass of
	 * the loop in generatePDFButton.
	 */
	private String strUrlMain="",strUrlFileList="",strUrlPDF="",strUrlThumbs="",strThumbnailFolder="",strStoragePath="",strNameFileDiv="",strNameFileList="",strPDFext="",strJPGext="",strLocalFileName="";
	private boolean blPDFinServerAvailable=true;
	/**
	 * boolNeedUpdate is written by UpdateAsyncTask on its background thread and read in its
	 * onPostExecute. When boolPresentation is true, a tap on a tile opens the PDF at once and
	 * skips the choice dialog.
	 */
	private boolean boolNeedUpdate=false,boolPresentation=false;
	/**
	 * Raw list of String lines read from the list file; each line is a brochure base name, to
	 * which .pdf or .jpg is appended when building paths.
	 */
	private List lstContent = new ArrayList();
	/**
	 * 1 means the next tile starts a new row and 2 means it completes the current row. Being a
	 * field, its value carries over between rebuilds; each row's end sets it back to 1.
	 */
	private int intRow=1;
	ProgressBar progressBar;
	
	//Notification
	int icon = R.drawable.ic_launcher;
	CharSequence contentTitle = "SMiLe e-Brochure";
	CharSequence contentText = "Insurance for Your Love Ones";
	long when = System.currentTimeMillis();
	/**
	 * Built when the activity object is constructed, so its time is the construction time;
	 * onCreate later sets its event info and posts it.
	 */
	Notification notification = new Notification(icon, contentText, when);
	private NotificationManager notificationManager;
	
	 /**
	  * Created while the activity is constructed on the main thread, so runnables posted to it run
	  * there and can touch views. The Timer runs its tasks on its own background thread, which is
	  * why they only post to this handler.
	  */
	 final Handler handler = new Handler();
     final Timer timer=new Timer();
     /**
      * Number of the next background slide to show, cycling through 1, 2 and 3.
      */
     int intBgNumber=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		//Menyembunyikan status bar
		BasicDisplaySettings.toggleTaskBar( this, false );
		BasicDisplaySettings.toggleStatusBar( this, true );
		setContentView(R.layout.mainmenu);
		
		txtContainer = (EditText) findViewById(R.id.editText1);
		rlLoading = (RelativeLayout)findViewById(R.id.rlLoading);
		// Three server URLs share the main URL as a prefix; the list file, PDF and thumbnail names
		// are appended to them later.
		strUrlMain = getResources().getString(R.string.url_main);
		strUrlFileList = strUrlMain + getResources().getString(R.string.url_filelist);
		strUrlPDF = strUrlMain + getResources().getString(R.string.url_pdf);
		strUrlThumbs = strUrlMain + getResources().getString(R.string.url_thumbs);
		svEpolicyNAB = (ScrollView)findViewById(R.id.svEpolicyNAB);
		strStoragePath = getResources().getString(R.string.storagepath);
		strThumbnailFolder = getResources().getString(R.string.thumbnail_folder);
		strNameFileList = getResources().getString(R.string.filelist);
		strNameFileDiv = getResources().getString(R.string.filediv);
		strPDFext=".pdf";
		strJPGext=".jpg";
		
		progressBar = (ProgressBar)findViewById(R.id.pbLoading);
		
		rlMenuContainer = (RelativeLayout)findViewById(R.id.rlMenuContainer);
		// Starts the background slide rotation before the list is loaded, so it runs whatever the
		// storage and server outcome.
		BackgroundChanger();
		
		ImageView btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View v) {
         	 	// Lets the user re-fetch the list from the server at any time; declining the
         	 	// confirmation only hides the loading overlay.
         	 	checkAvailableFilesOnServer();
         	}
         });
		
		// Builds the grid from the stored list, or, with no stored list, asks whether to fetch it
		// from the server.
		checkAvailableFilesOnSDCard();
		Toast.makeText(getApplicationContext(), "Mode Non Presentasi (dengan cek update dokumen) dijalankan. Silakan mengubah mode melalui menu. ", Toast.LENGTH_LONG).show();
		
		//Notif Bar
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(null, icon, notification);
		
		//Check Availabe External Storage
		if(!sdcard.isSdPresent()){
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("Informasi");
			 builder.setMessage("SMiLe e-Brochure tidak menemukan sdcard/media penyimpanan eksternal. Pastikan media tersebut tersedia.");
			 builder.setNegativeButton("Tutup Aplikasi", new DialogInterface.OnClickListener() {
		     	public void onClick(DialogInterface dialog, int id) {
		     		Intent itSplashEnd = new Intent(MainMenu.this,SplashEnd.class);
	 	  			itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //jika mengenai dibelakang di bawakan kedepan
				    itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(itSplashEnd);
		     		finish();
		     	}
		     });
			 AlertDialog alert = builder.create();
			 alert.show();
		}
		//Check PDF reader app
		try {
			getPackageManager().getPackageInfo("com.rimage.signal.pdfreader", 0);
		} catch (PackageManager.NameNotFoundException e) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	 builder.setTitle("Informasi");
	    	 builder.setMessage("SMiLe e-Brochure tidak menemukan aplikasi pendukung. Mohon download aplikasi pendukung tersebut terlebih dahulu.");
	    	 //Positive Button == Download
	    	 builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
		         	public void onClick(DialogInterface dialog, int id) {
		         		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=com.rimage.signal.pdfreader"));
						startActivity(marketIntent);
		         	}
		         });
	    	 //Negative Button == Hentikan Aplikasi
	    	 builder.setNegativeButton("Tutup aplikasi", new DialogInterface.OnClickListener() {
	    		 	public void onClick(DialogInterface dialog, int id) {
	    		 		Intent itSplashEnd = new Intent(MainMenu.this,SplashEnd.class);
		 	  			itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //jika mengenai dibelakang di bawakan kedepan
					    itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(itSplashEnd);
	    		 		finish();
	    		 	}
	    	 });
	    	 AlertDialog alert = builder.create();
	    	 alert.show();
		}
	}
	
	//Testing menampilka background baru
	public void BackgroundChanger() {
	       // Schedules 999 one-shot tasks, task i at i * 10000 ms, so the background changes every
	       // 10 seconds up to 9990 seconds after onCreate and then stays on its last slide. Each
	       // task only posts changeBackground to the handler, so the view change runs on the main
	       // thread.
	       for (int i = 1; i <= 999; i++) {
	           TimerTask task = new TimerTask() {
	               public void run() {
	                     handler.post(changeBackground);
	               }
	           };
	           timer.schedule(task, i * (10000));
	       }
	   }

	/**
	 * Cycles the slides 1 → 2 → 3 → 1; for example, the first firing shows slide 1 and sets the
	 * counter to 2. An OutOfMemoryError while loading a drawable is swallowed, leaving both the
	 * background and the counter unchanged, so the next firing tries the same slide again.
	 */
	final Runnable changeBackground = new Runnable() {
	       public void run() {
                 try{
                     if(intBgNumber==1)
                     {
                   	  rlMenuContainer.setBackgroundResource(R.drawable.slideebrochure_1);
                   	  intBgNumber=2;
                     }else if(intBgNumber==2){
                   	  rlMenuContainer.setBackgroundResource(R.drawable.slideebrochure_2);
                   	  intBgNumber=3;
                     }else{
                   	  rlMenuContainer.setBackgroundResource(R.drawable.slideebrochure_3);
                   	  intBgNumber=1;
                     }
	         }
	         catch(OutOfMemoryError error){
	             
	         }
	       }
	};
	
	/**
	 * The back key asks for exit confirmation instead of simply finishing the activity.
	 */
	public void onBackPressed() {  
		dialogExit();
	}
	
	//====================================================================INISIALISASI OLEH ON START
	private void checkAvailableFilesOnSDCard(){
		// Cleared first, so reloading after a refresh does not append the new lines to the old
		// ones.
		lstContent.clear();
		boolean blFileListAvailable = checkDownloadFiles(Environment.getExternalStorageDirectory() + strStoragePath + strNameFileList);
		if(blFileListAvailable){
			File root = new File(Environment.getExternalStorageDirectory() + strStoragePath);
			if (!root.exists()){
				root.mkdirs();
		    }
			File gpxfile = new File(root, strNameFileList);
			StringBuilder text = new StringBuilder();
			try {
		        BufferedReader br = new BufferedReader(new FileReader(gpxfile));
		        String line;
		        // Each line goes both into the display text and into the list, so blank lines also
		        // become entries. Example: a file "A\nB\n" yields 2 items and the text "A\nB\n>
		        // Items : 2".
		        while ((line = br.readLine()) != null) {
		            text.append(line);
		            text.append('\n');
		            lstContent.add(line);
		        }
		        // On a read failure the catch below skips generatePDFButton, so the grid stays as
		        // it was, while lstContent keeps whatever lines were read before the failure.
		        br.close();
		        txtContainer.setText(text+"> Items : "+lstContent.size());
		        generatePDFButton(lstContent);
		    }
		    catch (IOException e) {
		    	//
		    }
		}else{
			// No list on storage. After a successful fetch, generateNoteOnSD writes the file and
			// calls back into this method, which then finds it and builds the grid.
			checkAvailableFilesOnServer();
		}
	}
	
	private void checkAvailableFilesOnServer(){
		// Asks before any network use. "Ya" starts CheckServerAsyncTask, which shows and hides the
		// loading overlay itself; "Tidak" only hides the overlay.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	 	builder.setTitle("Konfirmasi");
   	 	builder.setMessage("Download data dari server?");
   	 	builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
	         	public void onClick(DialogInterface dialog, int id) {
	         		new CheckServerAsyncTask().execute();
	         	}
         });
   	 	
   	 	builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	rlLoading.setVisibility(View.GONE);
		     }
	    });
   	 builder.create().show();
	}
	
	/**
	 * Runs blocking I/O and is called only from DownloadAsyncTask.doInBackground. A PDF is saved
	 * in the storage folder and a JPG in its thumbnail subfolder, both under the given fileName.
	 */
	private void downloadPdfJpgFromUrl(String DownloadUrl,String fileName,boolean boolIsPDF){
		String LOG_TAG = "DownloadManager"; 
		// This folder is built the same way as PATH below, and the name is checked before any
		// connection is made. A name whose canonical form lands outside the folder, for example
		// one containing "..", is logged and skipped without touching any file.
		File targetFolder = new File(Environment.getExternalStorageDirectory() + strStoragePath + (boolIsPDF ? "" : strThumbnailFolder));
		try {
			if (!isInsideFolder(targetFolder, new File(targetFolder, fileName))) {
				Log.d(LOG_TAG, "Invalid file name: " + fileName);
				return;
			}
		} catch (IOException e) {
			Log.d(LOG_TAG, "Invalid file name: " + fileName);
			return;
		}
		try {
			// Only spaces are encoded; every other character of the URL is passed on unchanged.
			DownloadUrl = DownloadUrl.replace(" ", "%20"); //Encode spaces in the URL
	        URL url = new URL(DownloadUrl); 
	        HttpURLConnection c = (HttpURLConnection) url.openConnection(); 
	        // Waits up to 10 s to connect and 30 s between reads; a timeout raises an IOException,
	        // which is handled by the catch below.
	        c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestMethod("GET"); 
	        c.setDoOutput(false); 
	        c.connect(); 
	        String PATH;
	        String strDownloadString;
	        	if(boolIsPDF){
	        		PATH = Environment.getExternalStorageDirectory() + strStoragePath;
	        		strDownloadString = "PDF Download Part : ";
	        	}else{
	        		PATH = Environment.getExternalStorageDirectory() + strStoragePath + strThumbnailFolder;
	        		strDownloadString = "Thumbs Download Part : ";
	        	}
	        	File file = new File(PATH);         
	        	// Creates any missing folders; it has no effect when they already exist.
	        	file.mkdirs();         
	        	File outputFile = new File(file, fileName);         
	        	// Opening the stream truncates an existing file, so "Download Ulang" replaces the
	        	// earlier copy instead of appending to it.
	        	FileOutputStream fos = new FileOutputStream(outputFile);         
	        	InputStream is = c.getInputStream();              
	        	byte[] buffer = new byte[1024];         
	        	int len1 = 0;    
	        	int size=1;
	        	// Copies the response in chunks of up to 1024 bytes; size only numbers the chunks
	        	// for the log. Example: a 2500-byte body read as 1024, 1024 and 452 bytes logs
	        	// parts 1 to 3.
	        	while ((len1 = is.read(buffer)) != -1) {           
	        		Log.v(LOG_TAG, strDownloadString+size);
	        		fos.write(buffer, 0, len1);        
	        		size++;
	        	} 
	        	fos.close();         
	        	is.close();
	        	Log.v(LOG_TAG, "Download finished");  
	    } catch (IOException e) { //catch-file not found on server            
	    	String selectedFilePath;
	    	if(boolIsPDF){
	    		selectedFilePath = Environment.getExternalStorageDirectory()+strStoragePath+fileName;
	    	}else{
	    		selectedFilePath = Environment.getExternalStorageDirectory()+strStoragePath+strThumbnailFolder+fileName;
	    	}
	    	File file = new File(selectedFilePath);
	    	file.delete();
	    	Log.d(LOG_TAG,"File not found on Server ("+DownloadUrl+"), on sd : "+selectedFilePath);
   	 	}
	}
	
	//Buka PDF
	private void viewPdf(Uri file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(file, "application/pdf");
		
	    try {
	        startActivity(intent);
	    } 
	    catch(ActivityNotFoundException e) {
	    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	 builder.setTitle("Aplikasi pembuka pdf tidak ditemukan");
	    	 builder.setMessage("Download dari Google Play Store?");
	    	 builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
		         	public void onClick(DialogInterface dialog, int id) {
		         		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=com.rimage.signal.pdfreader"));
						startActivity(marketIntent);
		         	}
	         });
	    	 
	    	 builder.setNegativeButton("Tidak", null);
	    	 AlertDialog alert = builder.create();
	    	 alert.show();
	    }
	}
	
	/**
	 * Checks only that the path exists, so an empty or partly written file still counts as
	 * downloaded.
	 */
	private boolean checkDownloadFiles(String strPathCheck){
		File file = new File(strPathCheck);
		return file.exists();
	}
	
	/**
	 * Canonical paths resolve ".", ".." and symbolic links before the comparison. A separator is
	 * appended to the base so a sibling sharing the prefix is rejected. Example: with folder
	 * /sd/app, /sd/app2/x gives false, /sd/app/../x resolves to /sd/x and gives false, and the
	 * folder itself gives false. An IOException from resolving a path is passed to the caller,
	 * which treats the name as invalid.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return path.startsWith(base);
	}
	
	
	/**
	 * Overwrites the list file with sBody, since FileWriter truncates, and then reloads it from
	 * storage, which rebuilds the grid. A write failure is ignored, leaving the old file and the
	 * old grid in place.
	 */
	private void generateNoteOnSD(String sBody){
		   try
		   {
		      File root = new File(Environment.getExternalStorageDirectory() + strStoragePath);
		      if (!root.exists()) {
		         root.mkdirs();
		      }
		      File gpxfile = new File(root, strNameFileList);
		      FileWriter writer = new FileWriter(gpxfile);
		      writer.append(sBody);
		      writer.flush();
		      writer.close();
		      
		      checkAvailableFilesOnSDCard();
		   }
		   catch(IOException e)
		   {
		        //
		   } 
	}
	
	
	/**
	 * Rebuilds every tile and row from the given names. removeAllViews must run first; otherwise
	 * each refresh would add a second copy of the grid below the first.
	 */
	private void generatePDFButton(List lstContentGetter){
		 ivThumbnailPlaceHolder = new ImageView[lstContentGetter.size()];
		 linlayIconHolder = new LinearLayout[lstContentGetter.size()];
		 LinearLayout linlayIconContainer = (LinearLayout) findViewById(R.id.llIconContainer);
		 //PENTING!!! KARENA RESET VIEW SETIAP MELAKUKAN REFRESH ULANG!!!!!
		 linlayIconContainer.removeAllViews();
		 linlayIconContainer.setGravity(Gravity.CENTER); //Centered Pivot
		 
		 //PENTING!!!
		 int intPenanda=0;
		 
		 	for(int i=0;i<lstContentGetter.size();i++){
		 		strLocalFileName = (String) lstContentGetter.get(i);
		 		ivThumbnailPlaceHolder[i] = new ImageView(this);
		 		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(238,180);
		 		ivThumbnailPlaceHolder[i].setLayoutParams(layoutParams);
		 		ivThumbnailPlaceHolder[i].setPadding(10,20,10,0);
		 		// Each tile gets the long-press menu built in onCreateContextMenu.
		 		registerForContextMenu(ivThumbnailPlaceHolder[i]);
		 		
		 		// The tile image is chosen by which files exist: with both, the stored JPG is
		 		// shown; with the PDF only, the no-thumbnail image; with no PDF, the
		 		// not-downloaded image, even when a JPG exists.
		 		boolean blPDFDownloaded = checkDownloadFiles(Environment.getExternalStorageDirectory() + strStoragePath + strLocalFileName + strPDFext);
		 		boolean blJPGDownloaded = checkDownloadFiles(Environment.getExternalStorageDirectory() + strStoragePath + strThumbnailFolder + strLocalFileName + strJPGext);
		 		
		 		if(blJPGDownloaded && blPDFDownloaded){
			 		// decodeFile returns null for an unreadable image, and the tile then shows no
			 		// picture.
			 		Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + strStoragePath + strThumbnailFolder + strLocalFileName + strJPGext);
			 		ivThumbnailPlaceHolder[i].setImageBitmap(bmp);
		 		}else if(blPDFDownloaded && blJPGDownloaded==false){
			 		ivThumbnailPlaceHolder[i].setImageResource(R.drawable.ebroch_nothumb);
		 		}else{
		 			ivThumbnailPlaceHolder[i].setImageResource(R.drawable.ebroch_notdownload);
		 		}   
		 		
		 		// Final copies for the listener, because the strLocalFileName field changes on
		 		// every pass. j lets the tasks update this same tile later.
		 		final String strItemName = (String) lstContentGetter.get(i);
		 		final int j = i;
		 		ivThumbnailPlaceHolder[i].setOnClickListener(new View.OnClickListener() {						
					 @Override
					 public void onClick(View v) {
						String strLocalFileName = strItemName;
	                	// Existence is checked again at click time, because the PDF may have been
	                	// downloaded or deleted since the grid was built.
	                	boolean isAvailable = checkDownloadFiles(Environment.getExternalStorageDirectory()+strStoragePath+strLocalFileName+strPDFext);
		                if(isAvailable){
	                		if(boolPresentation){
	                			File pdfFile = new File(Environment.getExternalStorageDirectory()+strStoragePath+strLocalFileName+strPDFext);
	                    		Uri path = Uri.fromFile(pdfFile);
	                    		viewPdf(path);
	                		}else{
	                			 AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
	                	    	 builder.setTitle("Pilihan:");
	                	    	 builder.setMessage("Apa yang akan anda lakukan?");
	                	    	 builder.setPositiveButton("Buka File", new DialogInterface.OnClickListener() {
	                		         	public void onClick(DialogInterface dialog, int id) {
	                		         		File pdfFile = new File(Environment.getExternalStorageDirectory()+strStoragePath+strItemName+strPDFext);
	    		                    		Uri path = Uri.fromFile(pdfFile);
	    		                    		viewPdf(path);
	                		         	}
	                	         });
	                	    	 
	                	    	 builder.setNeutralButton("Cek Update", new DialogInterface.OnClickListener() {
	                		         	public void onClick(DialogInterface dialog, int id) {
	                		         		new UpdateAsyncTask(strItemName,j).execute();
	                		         	}
	                	         });
	                	    	 
	                	    	 builder.setNegativeButton("Download Ulang", new DialogInterface.OnClickListener() {
	     		         		 	public void onClick(DialogInterface dialog, int id) {
	     		         		 		new DownloadAsyncTask(strItemName,j).execute();            		
	     		         		 	}
	     		              });
	                	    	 AlertDialog alert = builder.create();
	     		         		alert.show();
	     		         		// Reset as soon as the dialog is shown, before any check runs;
	     		         		// "Cek Update" then sets it again in UpdateAsyncTask's background
	     		         		// step.
	     		         		boolNeedUpdate = false;
	                		}
		                }else{
		                	// PDF not on storage: offers a download, which opens the file when
		                	// done; "Tidak" does nothing.
		                	AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
					    	builder.setTitle("Pemberitahuan");
					    	builder.setMessage("Dokumen belum dimiliki, download sekarang?");
					    	builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {					         	
					         		public void onClick(DialogInterface dialog, int id) {
					         			new DownloadAsyncTask(strItemName,j).execute();            		
					         		}
					         	});
					        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
		     		         		 public void onClick(DialogInterface dialog, int id) {
		     		         			 
		     		         		}});
					        builder.create().show();
		                }
					 }
		 		});
				 
				 // Second tile of a row: it joins the row started on the previous pass, and the
				 // finished row is added to the container.
				 if(intRow==2){
					 LinearLayout linlayTwoRows = new LinearLayout(this);
					 linlayTwoRows.setOrientation(LinearLayout.VERTICAL);
					 linlayTwoRows.setGravity(Gravity.LEFT);
					 linlayTwoRows.addView(ivThumbnailPlaceHolder[i]);
					 
					 TextView tvFileName = new TextView(this);
					 // The label shows the field set at the top of this pass, that is, this tile's
					 // name.
					 tvFileName.setText(strLocalFileName);
					 tvFileName.setTextSize(10);
					 tvFileName.setMaxWidth(25);
					 tvFileName.setLines(2);
					 tvFileName.setTextColor(Color.WHITE);
					 tvFileName.setLineSpacing(23f, 0f);
					 tvFileName.setPadding(10,0,10,0);
					 tvFileName.setBackgroundColor(Color.argb(50, 0, 0, 0));
					 linlayTwoRows.addView(tvFileName);
					 
					 linlayIconHolder[intPenanda].addView(linlayTwoRows);
					 linlayIconContainer.addView(linlayIconHolder[intPenanda]);
					 
					 intPenanda++;
					 intRow=1;
					 
				 }else{
					 // First tile of a row: a new horizontal row is created, but it is added to
					 // the container only when a second tile joins it or the list ends.
					 LinearLayout linlayTwoRows = new LinearLayout(this);
					 linlayTwoRows.setOrientation(LinearLayout.VERTICAL);
					 linlayTwoRows.setGravity(Gravity.LEFT);
					 linlayTwoRows.addView(ivThumbnailPlaceHolder[i]);
					 
					 TextView tvFileName = new TextView(this);
					 tvFileName.setText(strLocalFileName);
					 tvFileName.setTextSize(10);
					 tvFileName.setMaxWidth(25);
					 tvFileName.setLines(2);
					 tvFileName.setTextColor(Color.WHITE);
					 tvFileName.setLineSpacing(23f, 0f);
					 tvFileName.setPadding(10,0,10,0);
					 tvFileName.setBackgroundColor(Color.argb(50, 0, 0, 0));
					 linlayTwoRows.addView(tvFileName);
					 
					 linlayIconHolder[intPenanda] = new LinearLayout(this);
					 linlayIconHolder[intPenanda].setOrientation(LinearLayout.HORIZONTAL);
					 linlayIconHolder[intPenanda].setPadding(0,0,0,0);
					 linlayIconHolder[intPenanda].setGravity(Gravity.CENTER);
					 linlayIconHolder[intPenanda].addView(linlayTwoRows);
						 
					 intRow=2;
					 
					 //Odd item count: fill the second column with a transparent placeholder
					 if((i+1)==lstContentGetter.size()){
						 ImageView ivTempTransparent = new ImageView(this);
						 ivTempTransparent.setPadding(10,20,10,0);
						 ivTempTransparent.setImageResource(R.drawable.ebroch_transparant);
						 intRow=1;
						 
						 LinearLayout linlayTwoRowsTransparent = new LinearLayout(this);
						 linlayTwoRowsTransparent.setOrientation(LinearLayout.VERTICAL);
						 linlayTwoRowsTransparent.setGravity(Gravity.LEFT);
						 linlayTwoRowsTransparent.addView(ivTempTransparent);
						 
						 TextView tvFileNameTransparent = new TextView(this);
						 tvFileNameTransparent.setText("");
						 tvFileNameTransparent.setTextSize(10);
						 tvFileNameTransparent.setMaxWidth(25);
						 tvFileNameTransparent.setLines(2);
						 tvFileNameTransparent.setTextColor(Color.WHITE);
						 tvFileNameTransparent.setLineSpacing(23f, 0f);
						 tvFileNameTransparent.setPadding(10,0,10,0);
						 tvFileNameTransparent.setBackgroundColor(Color.argb(0, 0, 0, 0));
						 linlayTwoRowsTransparent.addView(tvFileNameTransparent);
						 
						 
						 linlayIconHolder[intPenanda].addView(linlayTwoRowsTransparent);
						 linlayIconContainer.addView(linlayIconHolder[intPenanda]);
						 
						 intPenanda++;
						 intRow=1;
					 }
				 }
		 	}
	}
	
	
	/**
	 * Returns true only when the server's Last-Modified time is strictly later than the local
	 * file's time. Example: server 5000 ms, local 3000 ms gives true; equal times give false.
	 * getLastModified gives 0 when the header is absent, so the result is false then;
	 * File.lastModified gives 0 for a missing file. URL and I/O errors are printed and also give
	 * false, so no update is offered.
	 */
	public static boolean LastModified(String urlOnline, String urlLocal){
	    boolean modified = false;
	    urlOnline = urlOnline.replace(" ", "%20"); //Encode spaces in the URL
	    // This is a static setting, so it also applies to every HttpURLConnection opened later in
	    // the process, including the downloads and the list fetch.
	    HttpURLConnection.setFollowRedirects(false);

	    try {
	    	// Reading the header connects implicitly; disconnect then releases the connection,
	    	// since no body is read.
	    	HttpURLConnection con = (HttpURLConnection) new URL(urlOnline).openConnection();
	        //Date Last Mod Server
	        Date lastServerModDate = new Date(con.getLastModified());
	        con.disconnect();
	        //Date Last Mod Local
	        File file = new File(urlLocal);
	        Date lastLocalModDate = new Date(file.lastModified());
	        
	        if(lastServerModDate.compareTo(lastLocalModDate)>0){ //Bigger
	        	modified=true;
	        }
	    } catch (MalformedURLException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }      
	    return modified;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	
		/**
		 * Returns true for every item, whether or not its id matched a case.
		 */
		public boolean onOptionsItemSelected(MenuItem itemmenu) {
		  switch (itemmenu.getItemId()) {
	        case R.id.signout:
	        	dialogSignOut();
	            break;
	        case R.id.mode:
	        	dialogModeChanger();
	            break;
	        case R.id.exit:
	            dialogExit();
	            break;
	        case R.id.about:
	        	Intent itAbout = new Intent(MainMenu.this,AboutUs.class);
	            itAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(itAbout);
	            break;
		  }	 
		    return true;
	}
	
	//EXIT
	public void dialogExit(){
		// Cannot be dismissed by back or an outside touch. "Ya" cancels the notification by the
		// same id used in onCreate, starts SplashEnd, finishes the activity and ends the whole
		// process with System.exit(0), which also stops the timer thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Apakah anda ingin keluar?")
				.setCancelable(false)
				.setPositiveButton("Ya",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								notificationManager.cancel(icon);
								Intent itSplashEnd = new Intent(MainMenu.this,SplashEnd.class);
				 	  			itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //jika mengenai dibelakang di bawakan kedepan
							    itSplashEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    startActivity(itSplashEnd);
								MainMenu.this.finish();
								System.exit(0);
							}
						}).setNegativeButton("Tidak",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//SIGN OUT
	public void dialogSignOut(){
		// "Ya" cancels the notification, deletes the strNameFileDiv file from the storage folder
		// and goes to Login. The list file and the downloaded brochures stay on storage.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Apakah anda ingin sign-out?")
				.setCancelable(false)
				.setPositiveButton("Ya",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								notificationManager.cancel(icon);
								File file = new File(Environment.getExternalStorageDirectory()+strStoragePath+strNameFileDiv);
					        	file.delete();
					        	Intent itSignOut = new Intent(MainMenu.this,Login.class);
					            itSignOut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    startActivity(itSignOut);
								MainMenu.this.finish();
							}
						}).setNegativeButton("Tidak",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//MODE
	public void dialogModeChanger(){
		// The positive button turns on presentation mode and the negative button turns it off. The
		// mode only decides whether a tile click opens the PDF directly or shows the choice
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Merubah Mode?")
				.setCancelable(false)
				.setPositiveButton("Presentasi (Tanpa cek update dokumen)",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								boolPresentation=true;
								Toast.makeText(getApplicationContext(), "Mode Presentasi (tanpa cek update dokumen) berhasil dijalankan", Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton("Non Presentasi (Cek update dokumen)",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								boolPresentation=false;
								Toast.makeText(getApplicationContext(), "Mode Non Presentasi (dengan cek update dokumen) berhasil dijalankan", Toast.LENGTH_LONG).show();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//CONTEXT MENU
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds four entries with the long-pressed view's id as item id and orders 0 to 3;
		// onContextItemSelected tells them apart by title.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Pilihan");
		menu.add(0, v.getId(), 0, "Buka file");
		menu.add(0, v.getId(), 1, "Cek Update");
		menu.add(0, v.getId(), 2, "Download Ulang");
		menu.add(0, v.getId(), 3, "Hapus File");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Dispatches on the title against the same literals used when the menu was built, passing
		// the item id on. An unknown title returns false so other handlers may take the item.
		if(item.getTitle()=="Buka file"){ 
			cmOpenFile(item.getItemId());
			}
		else if(item.getTitle()=="Cek Update"){
			cmCekUpdate(item.getItemId());
		}
		else if(item.getTitle()=="Download Ulang"){			
			cmDownload(item.getItemId());
		}
		else if(item.getTitle()=="Hapus File"){			
			cmDelete(item.getItemId());
		}
		else{return false;}
		return true;
	}
	/**
	 * The four context actions each only show a short toast naming the action; none of them reads,
	 * downloads or deletes a file.
	 */
	public void cmOpenFile(int id) {
	    Toast.makeText(this, "Membuka file", Toast.LENGTH_SHORT).show();
	}
	public void cmCekUpdate(int id) {
	    Toast.makeText(this, "Cek Update", Toast.LENGTH_SHORT).show();
	}
	
	public void cmDownload(int id) {
	    Toast.makeText(this, "Download Ulang", Toast.LENGTH_SHORT).show();
	}
	
	public void cmDelete(int id) {
	    Toast.makeText(this, "Hapus File", Toast.LENGTH_SHORT).show();
	}
	
	//AsyncTask
	public class CheckServerAsyncTask extends AsyncTask<Void, Integer, Void> {	
		/**
		 * Carry the sorted list text and the outcome from doInBackground to onPostExecute.
		 */
		String strTemp="";
		boolean boolFailed = false;
		  @Override
		  protected void onPostExecute(Void result) {
			  // The overlay is hidden and the list area shown again whatever the outcome. Only a
			  // successful fetch writes the list and reloads the grid; a failure keeps the stored
			  // list.
			  rlLoading.setVisibility(View.GONE);
			  svEpolicyNAB.setVisibility(View.VISIBLE);
			  if(boolFailed==false){
				  generateNoteOnSD(strTemp);
				  Toast.makeText(getApplicationContext(), "Refresh berhasil.", Toast.LENGTH_LONG).show();
			  }else{
				  Toast.makeText(getApplicationContext(), "Refresh gagal. Silakan ulangi kembali.", Toast.LENGTH_LONG).show();
			  }
		  }

		  @Override
		  protected void onPreExecute() {
			  rlLoading.setVisibility(View.VISIBLE);
			  svEpolicyNAB.setVisibility(View.GONE);
		  }

		  @Override
		  protected Void doInBackground(Void... params) {
			  try {
				  URL url = new URL(strUrlFileList+strNameFileList);
				  Log.v("checkAvailableFilesOnServer() > try{}",strUrlFileList+strNameFileList);
				  
				  BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				  
		          List<String> lstSort = new ArrayList<String>();
		          lstSort.clear();
				  strTemp="";
		          String line;
				  while ((line = in.readLine()) != null) {
					  // "\n" is added back to each line, so the sorted lines joined below form the
					  // file text with one name per line.
					  lstSort.add(line+"\n");
				  }
				  
				  //Sorting
				  boolean flag = true;
	              String temp;
	              String strSorting[]=lstSort.toArray(new String[0]);
	              while(flag)
	              {
	                  flag= false;
	                  for(int j=0;j<strSorting.length-1;j++)
	                  {
	                      if(strSorting[j].compareToIgnoreCase(strSorting[j+1])>0)//ascending order
	                      {
	                          temp = strSorting[j];
	                          strSorting[j] = strSorting[j+1];
	                          strSorting[j+1] = temp;
	                          flag = true;
	                      } 
	                  }
	              }
				  
				for(int g=0;g<strSorting.length;g++){
					 strTemp = strTemp + strSorting[g];
				}

				in.close();
				// With no lines, the loop above never runs and strTemp is still the "" literal
				// assigned earlier, so an empty server list is reported as a failure. Any joined
				// line yields a new string and counts as success.
				if(strTemp!="" && strTemp!=null){
					return null;
				}else{
					boolFailed=true;
				}
			  } catch (MalformedURLException e) {
				  Log.v("checkAvailableFilesOnServer()", "Error "+e);
				  boolFailed=true;
			  } catch (IOException e) {
				  Log.v("checkAvailableFilesOnServer()", "Error "+e);
				  boolFailed=true;
			  }
			return null;
		  }   

		  @Override
		  protected void onProgressUpdate(Integer... values) {
			// Set the Progress Bar Values
			  progressBar.setProgress(values[0]);
		  }
	 }
	
	/**
	 * Downloads one brochure's PDF and thumbnail, then refreshes the tile at the given index and
	 * opens the PDF if it was saved.
	 */
	public class DownloadAsyncTask extends AsyncTask<Void, Integer, Void> {	
		String strTemp="";
		String strFileNameAT="";
		int intCounter;
		
        public DownloadAsyncTask(String strFileNamePar,int intCounterPar) {
        	strFileNameAT = strFileNamePar;
        	intCounter = intCounterPar;
        }
		  @Override
		  protected void onPostExecute(Void result) {
			  // The tile is refreshed with the same rules as in generatePDFButton, using the tile
			  // at this index in the current array.
			  rlLoading.setVisibility(View.GONE);
			  svEpolicyNAB.setVisibility(View.VISIBLE);
			  
			  boolean blJPGDownloaded2 = checkDownloadFiles(Environment.getExternalStorageDirectory() + strStoragePath + strThumbnailFolder + strFileNameAT + strJPGext);
			  boolean blPDFDownloaded2 = checkDownloadFiles(Environment.getExternalStorageDirectory() + strStoragePath + strFileNameAT + strPDFext);
			  if(blJPGDownloaded2 && blPDFDownloaded2){
			  	   	Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + strStoragePath + strThumbnailFolder + strFileNameAT + strJPGext);
			   	    ivThumbnailPlaceHolder[intCounter].setImageBitmap(bmp);
			  }else if(blPDFDownloaded2){
			   		ivThumbnailPlaceHolder[intCounter].setImageResource(R.drawable.ebroch_nothumb);
			  }else{
			   		ivThumbnailPlaceHolder[intCounter].setImageResource(R.drawable.ebroch_notdownload);
			  }
			  
			  File pdfFile = new File(Environment.getExternalStorageDirectory()+strStoragePath+strFileNameAT+strPDFext);
      		  Uri path = Uri.fromFile(pdfFile);
      		  if(blPDFDownloaded2){
      			  viewPdf(path);
      		  }
		  }

		  @Override
		  protected void onPreExecute() {
			  rlLoading.setVisibility(View.VISIBLE);
			  svEpolicyNAB.setVisibility(View.GONE);
		  }

		  @Override
		  protected Void doInBackground(Void... params) {
			  // PDF first, then thumbnail. Each call handles its own failure, so the thumbnail is
			  // still tried when the PDF fails.
			  downloadPdfJpgFromUrl(strUrlPDF+strFileNameAT+strPDFext, strFileNameAT+strPDFext, true);
			  downloadPdfJpgFromUrl(strUrlThumbs+strFileNameAT+strJPGext, strFileNameAT+strJPGext, false);
			  
			return null;
		  }   

		  @Override
		  protected void onProgressUpdate(Integer... values) {
			// Set the Progress Bar Values
			  progressBar.setProgress(values[0]);
		  }
	}

	/**
	 * Checks whether the server holds a newer PDF than the local copy, then either offers a fresh
	 * download or opens the local file.
	 */
	public class UpdateAsyncTask extends AsyncTask<Void, Integer, Void> {	
		String strTemp="";
		String strFileNameAT="";
		int intCounter;
		
        public UpdateAsyncTask(String strFileNamePar,int intCounterPar) {
        	strFileNameAT = strFileNamePar;
        	intCounter = intCounterPar;
        }
		  @Override
		  protected void onPostExecute(Void result) {
			  rlLoading.setVisibility(View.GONE);
			  svEpolicyNAB.setVisibility(View.VISIBLE);
			  
			  // When the server copy is newer, the user may download it, which reopens the file
			  // afterwards, or open the current local copy with "Tidak". Otherwise the local copy
			  // opens directly.
			  if(boolNeedUpdate){
				  AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
			   	  builder.setTitle("Dokumen Update");
			   	  builder.setMessage("Tersedia revisi terbaru untuk dokumen ini, download?");
			   	  builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
				         	public void onClick(DialogInterface dialog, int id) {
				         		new DownloadAsyncTask(strFileNameAT,intCounter).execute();
				         	}
			   	   });
	         	  builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
	         		 public void onClick(DialogInterface dialog, int id) {
	         			File pdfFile = new File(Environment.getExternalStorageDirectory()+strStoragePath+strFileNameAT+strPDFext);
                		Uri path = Uri.fromFile(pdfFile);
                		viewPdf(path);
	         		 }});
		         	builder.create().show();
		         	
		         	
			    }else{
			    	File pdfFile = new File(Environment.getExternalStorageDirectory()+strStoragePath+strFileNameAT+strPDFext);
	            		Uri path = Uri.fromFile(pdfFile);
	            		viewPdf(path);
			    }
		  }

		  @Override
		  protected void onPreExecute() {
			  rlLoading.setVisibility(View.VISIBLE);
			  svEpolicyNAB.setVisibility(View.GONE);
		  }

		  @Override
		  protected Void doInBackground(Void... params) {
			  //Cek last modified pada URL
  			boolNeedUpdate = LastModified(strUrlPDF+strFileNameAT+strPDFext, Environment.getExternalStorageDirectory()+strStoragePath+strFileNameAT+strPDFext);
			  
			  return null;
		  }   

		  @Override
		  protected void onProgressUpdate(Integer... values) {
			// Set the Progress Bar Values
			  progressBar.setProgress(values[0]);
		  }
	}
}
