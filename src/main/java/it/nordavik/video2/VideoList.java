/*
 * Shows local videos, local music or YouTube results as one scrollable list and starts playback of
 * the row the user taps. Video rows come first and music rows follow them. onCreate reads the
 * saved settings, initialization picks the layout and wires the transport buttons, and doSearch
 * runs the queries and installs a VideoListAdapter. The cursors, filters, error list and selected
 * position are copied into the static VideoListService.istanza, so the list service and this
 * screen index the same rows. Playback starts through intents to the player service or the
 * VideoSurface activity. The adapter caches row views by position and loads thumbnails with
 * AsyncTasks.
 */
package it.nordavik.video2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobfox.sdk.bannerads.Banner;
import com.tjeannin.apprate.AppRate;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;

/**
 * The static istanza gives services and the static nested tasks a way back to the live screen. It
 * is set first in onCreate and cleared in onDestroy, so every user of it checks for null.
 */
public class VideoList extends Activity implements PopupMenu.OnMenuItemClickListener {
	static final String TAG = "BackgroundVideoPlayer";
	public static VideoList istanza = null;
	private ImageButton mPlay,mStop,mVideo,mPrevious,mNext,mRepeat,mGoCurrent;
	private ImageButton  mGoToCar,mPause ;
	private TextView songTitle,timeLeft;
	
	/**
	 * artistId and albumId come from the settings store in onCreate. When they are non-empty,
	 * doSearch limits the music query to that one artist or album.
	 */
	private String genreId,artistId,albumId;
	/**
	 * These ids are used by the options menu. The popup menu uses the R.id values from its menu
	 * resource instead, and both handlers run the same actions.
	 */
	private final int ID_MENU_EXIT=1;
	private final int ID_MENU_OPTION=2;
	private final int ID_MENU_SEARCH=3;
	private final int ID_MENU_SEARCH_FOLDER=4;
	private final int ID_MENU_HOME=5;
	private final int ID_MENU_BIGGER_PLAYER=6;
	private static final int LOCAL_AUDIO = 1;
	private static final int STREAM_AUDIO = 2;
	private static final int RESOURCES_AUDIO = 3;
	private static final int LOCAL_VIDEO = 4;
	private static final int STREAM_VIDEO = 5;
	private static final int RESOURCES_VIDEO = 6;
	
	public String videoPlayID = "";
	
	private static final String MEDIA = "media";
	
	/**
	 * These are the current query results. Adapter positions cover the video rows first, then the
	 * music rows, and a null cursor counts as zero rows. The same cursor objects are given to
	 * VideoListService, so the row numbers agree on both sides.
	 */
	Cursor videoCursor=null;
	Cursor musicCursor=null;
	private int videoColumnIndex;
	/**
	 * noThumb selects the layouts without an image and skips every thumbnail task. startBack makes
	 * taps and play send intents to the service instead of opening VideoSurface.
	 */
	boolean noThumb = false;
	boolean startBack = false;
	Intent intent = null;
	String[] thumbColumns = {
	        MediaStore.Video.Media.DATA ,
	        MediaStore.Video.Thumbnails.VIDEO_ID
	};
	private String android_id;
	/**
	 * Holds ids for which the ad-free layout is used. The device's own ANDROID_ID is added only on
	 * the day stored under "noAds".
	 */
	private Vector< String> devices = new Vector<String>();
	private AlarmManager m_alarmMgr; 
	/**
	 * getView looks up entries here by position string and recycles those that fall far outside
	 * the visible window.
	 */
	HashMap<String, Bitmap> bitmaps = null;
	private String YoutubeSearch;
	private String YoutubePlaylistId;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle  savedInstanceState) {       
		super.onCreate(savedInstanceState);
		istanza = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bitmaps = new HashMap<String, Bitmap>();
		m_alarmMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		// This id is compared against devices both when the layout is chosen and when the banner
		// is loaded.
		android_id = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		devices.add("bb199666c79a1fd3");
		
		// Each text setting falls back to "" when absent. The LIKE patterns built in doSearch then
		// become "%%", which matches every name.
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		if(db != null)
		{
			genreId = db.getValue("GenreId");
			artistId = db.getValue("ArtistId");
			albumId = db.getValue("AlbumId");
			filterFolder = db.getValue("filterFolder");
			if(filterFolder==null)filterFolder = "";
			filterName = db.getValue("filterName");
			if(filterName==null)filterName = "";
			filterFolderMusic = db.getValue("filterFolderMusic");
			if(filterFolderMusic==null)filterFolderMusic = "";
			YoutubeSearch = db.getValue("YoutubeSearch");
			if(YoutubeSearch==null)YoutubeSearch = "";
			YoutubePlaylistId = db.getValue("YoutubePlaylistId");
			if(YoutubePlaylistId==null)YoutubePlaylistId = "";
			// Any stored value other than "N" turns the flag on, and a missing value leaves it
			// off. startBack below is read the same way.
			String appTemp = db.getValue("noThumb");
			if(appTemp!= null && !appTemp.equals("N"))noThumb = true;
			else noThumb = false;
			appTemp = db.getValue("startBack");
			if(appTemp!= null && !appTemp.equals("N"))startBack = true;
			else startBack = false;
			// noAds stores a day of the month. For example, a stored "14" read on the 14th adds
			// this device to devices, and on any other day the value is deleted. A value that does
			// not parse stays 0, which never equals a day of the month, so it is deleted too.
			appTemp = db.getValue("noAds");
			if(appTemp!= null && !appTemp.equals("") )
			{
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				int sday = 0;
				try
				{
					sday = Integer.parseInt(appTemp);
				}
				catch(NumberFormatException e){}
				if(sday == day)devices.add(android_id);
				else db.deleteValue("noAds");
			}
			// type is tested with contains. "V" triggers the video query, "M" the music query and
			// "Y" the YouTube load, and a missing value becomes "V".
			type = db.getValue("Tipo");
			if(type == null || type.equals("V"))type = "V";
			// doSearch acts as a one-shot request. It is read here and then deleted, so only the
			// launch right after it was stored forces a fresh query.
			if(db.getValue("doSearch")!= null)doSearch = true;
			else doSearch = false;
			db.deleteValue("doSearch");
			db.close();
		}
		// If a player service exists with background false and is playing, and no search was
		// requested, the video screen is opened at once on top of the list.
		if(VideoService.istanza != null && ! VideoService.istanza.background)
		{
			if( !doSearch && VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing)
			{
				Intent myIntent = new Intent(this, VideoSurface.class);
				startActivity(myIntent);
			}
		}
		// Decoded once and reused as the default music art. The recycle paths in the music task
		// and in getView skip this shared bitmap.
		cdrom = BitmapFactory.decodeResource(this.getResources(), R.drawable.media_cdrom_audio);
		// Runs after the settings are read, because it depends on devices, doSearch and the filter
		// strings.
		initialization();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Highlights the current row. The AppRate prompt is set to appear only after at least 7
		// days and 10 launches, and not after a crash.
		updateDisplay();
		
		AlertDialog.Builder rateBuilder = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.rate_title))
        .setIcon(R.drawable.ic_launcher)
        .setMessage(getString(R.string.rate_message))
        .setPositiveButton(getString(R.string.rate_positive), null)
        .setNegativeButton(getString(R.string.rate_negative), null)
        .setNeutralButton(getString(R.string.rate_neutral), null);
		new AppRate(this)
        .setCustomDialog(rateBuilder)
        .setShowIfAppHasCrashed(false)
        .setMinDaysUntilPrompt(7)
        .setMinLaunchesUntilPrompt(10)
        .init();
	}
	
	private void removeAds()
	{
	}
	
	private void initialization()
	{
		System.gc();
		// The no-ads layout has no banner. The banner setup at the end of this method uses the
		// same test, so it only runs when the banner layout is in place.
		if(devices.contains(android_id))
		{
			setContentView(R.layout.video_list_noads);
		}
		else{
		Toast.makeText(this, R.string.clickbanner, Toast.LENGTH_LONG).show();
		
		setContentView(R.layout.video_list);
		removeAds();
		}
		// A list service left over without a player is stopped and its reference is cleared. The
		// reuse branch below is then skipped and a fresh load runs.
		if(VideoService.istanza == null && VideoListService.istanza!=null)
		{
			VideoListService.istanza.stopSelf();
			VideoListService.istanza = null;
		}
		videolist = (ListView)findViewById(R.id.PhoneVideoList);
		videolist.setFastScrollEnabled(true);
		videolist.setFocusable(true);
		
		// Reuse branch: it takes the cursors and filters the list service already holds instead of
		// querying again. A search request always forces a new query.
		if(VideoListService.istanza!=null && VideoListService.istanza.videoCursor!= null && !doSearch)
		{
			videoCursor = VideoListService.istanza.videoCursor;
			musicCursor = VideoListService.istanza.musicCursor;
			filterName = VideoListService.istanza.filterName;
			filterFolder = VideoListService.istanza.filterFolder;
			filterFolderMusic = VideoListService.istanza.filterFolderMusic;
			count =	 videoCursor.getCount();
			Cursor[] cursor;
			if(videoCursor!= null && musicCursor != null)
				 cursor = new Cursor[]{videoCursor,musicCursor};
			else if(videoCursor!= null)cursor = new Cursor[]{videoCursor};
			else  cursor = new Cursor[]{musicCursor};
			// MergeCursor stacks the video rows before the music rows. This matches the adapter's
			// index math, where music row = position − video count.
			MergeCursor cu = new MergeCursor(cursor);
			vladapeter = new VideoListAdapter(getApplicationContext(),cu);
			videolist.setAdapter(vladapeter);
		}
		else
		{
			// Starts the list service and queries MediaStore or YouTube from scratch.
			Intent i = new Intent("it.nordavik.video2.action.ACTION_LOAD_VIDEO");
			startService(i);
			doSearch();
		}
		videolist.setOnItemClickListener(videogridlistener);
		
        songTitle	=(TextView)findViewById(R.id.songTitle);
        timeLeft	=(TextView)findViewById(R.id.timeLeft);
        mPlay		=(ImageButton) findViewById(R.id.play);
        mStop		=(ImageButton) findViewById(R.id.stop);
        mVideo			=(ImageButton) findViewById(R.id.vedi_video);
        mPrevious	=(ImageButton) findViewById(R.id.previous);
        mNext		=(ImageButton)findViewById(R.id.next);
        mGoCurrent	=(ImageButton) findViewById(R.id.go_current);
        mGoToCar	=(ImageButton) findViewById(R.id.go_to_car);
        mRepeat		=(ImageButton) findViewById(R.id.repeat);
        
        // The repeat icon mirrors the service flag. Without a list service the layout's default
        // icon stays.
        if(VideoListService.istanza!=null)
        if(VideoListService.istanza.repeat)mRepeat.setImageResource(R.drawable.repeat_on);
		else mRepeat.setImageResource(R.drawable.repeat);
        
        // Repeat is toggled only when a list service exists. Otherwise the click does nothing.
        mRepeat.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) { 				
 				if(VideoListService.istanza!=null){
 					VideoListService.istanza.repeat = !VideoListService.istanza.repeat;
 					if(VideoListService.istanza.repeat)mRepeat.setImageResource(R.drawable.repeat_on);
 					else mRepeat.setImageResource(R.drawable.repeat);
 				}
 								
 			}
		});
        
        // If the player is playing, the button pauses it. Otherwise, when no player service exists
        // yet, the list state is handed to the list service with position −1, the value doSearch
        // also leaves after a new query, and playback starts.
        mPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) { 				
				if(VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing )
				{
					// Send a message to the service, to tell it to pause the audio
					startService(new Intent("it.nordavik.video2.action.PAUSE"));
					((ImageButton) view).setImageResource(R.drawable.play);
				}
				else {
					if(VideoService.istanza == null && VideoListService.istanza != null)
					{
						VideoListService.istanza.position = -1;
						VideoListService.istanza.videoCursor = videoCursor;
						VideoListService.istanza.musicCursor = musicCursor;
						VideoListService.istanza.filterName = filterName;
	                	VideoListService.istanza.filterFolder =filterFolder;
	                	VideoListService.istanza.filterFolderMusic = filterFolderMusic;
	                	VideoListService.istanza.errorfiles = errorfiles;
					}
					if(startBack)startService(new Intent("it.nordavik.video2.action.PLAY"));
					else {
						Intent myIntent = new Intent(VideoList.this, VideoSurface.class);
						startActivity(myIntent);
					}
					((ImageButton) view).setImageResource(R.drawable.pause);
				}
				
			}
		});
        // "Previous" hands over the list state like play does when no player exists.
        // playNextSong(null, true) runs only if a player instance already exists at click time,
        // and true is what separates it from the next button's false.
        mPrevious.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) { 				
 				if(VideoService.istanza == null && VideoListService.istanza!=null)
            	{
 				VideoListService.istanza.position = -1;
            	VideoListService.istanza.videoCursor = videoCursor;
            	VideoListService.istanza.musicCursor = musicCursor;
            	VideoListService.istanza.errorfiles = errorfiles;
            	startService(new Intent("it.nordavik.video2.action.PLAY")); 
            	}
            	if(VideoService.istanza != null)
            	{
            		VideoService.istanza.playNextSong(null,true );
            	}
 								
 			}
		});
        // Scrolls so the service's current row sits at the top of the list.
        mGoCurrent.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) { 				
 				if(VideoListService.istanza!=null){
 					videolist.setSelectionFromTop(VideoListService.istanza.position, 0);
 				}
 								
 			}
		});
        mGoToCar.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) { 				
 				startActivity(new Intent(VideoList.this, BiggerPlayer.class));
 								
 			}
		});
        // Same handover as previous but with the filters included. It passes false to
        // playNextSong.
        mNext.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) { 				
 				if(VideoService.istanza == null && VideoListService.istanza!=null)
            	{
 				VideoListService.istanza.position = -1;
            	VideoListService.istanza.videoCursor = videoCursor;
            	VideoListService.istanza.musicCursor = musicCursor;
            	VideoListService.istanza.errorfiles = errorfiles;
            	VideoListService.istanza.filterName = filterName;
            	VideoListService.istanza.filterFolder =filterFolder;
            	VideoListService.istanza.filterFolderMusic = filterFolderMusic;
            	startService(new Intent("it.nordavik.video2.action.PLAY")); 
            	}
            	if(VideoService.istanza != null)
            	{
            		VideoService.istanza.playNextSong(null,false );
            	}
 				  								
 			}
		});
        // Opens the video screen only while something is playing. Otherwise a short notice is
        // shown.
        mVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 				
				if(VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing )
				{
					Intent myIntent = new Intent(VideoList.this, VideoSurface.class);
					startActivity(myIntent);
				}
				else Toast.makeText(getApplicationContext(), R.string.onlyplaying, Toast.LENGTH_SHORT).show();
			}
		});
        mStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 				
            	startService(new Intent("it.nordavik.video2.action.STOP")); 	
            }
        });
      
       // The banner is set up only when the no-ads layout was not chosen, matching the test at the
       // top of this method.
       if(!devices.contains(android_id)){
			adView = (Banner)findViewById(R.id.banner);
			adView.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
			adView.setAdspace_height(50);
			adView.setListener(new VideoAdListener(adView,getApplicationContext()));
			adView.load();
		
       }
	}
	/**
	 * On a tap, the saved position and seekTo are deleted so playback starts from the beginning.
	 * Rows listed in errorfiles only show an error. Without a list service, the service is started
	 * and the user is asked to tap again.
	 */
	private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	
        	System.gc();
        	DatabaseHelper db = new DatabaseHelper(getApplicationContext());
			db.deleteValue("position");
			db.deleteValue("seekTo");
			db.close();
			if(errorfiles.contains(position))
			{
				Toast.makeText(getApplicationContext(), R.string.videoerror, Toast.LENGTH_SHORT).show();
			}
			else
			if(VideoListService.istanza == null)
			{
				Intent i = new Intent("it.nordavik.video2.action.ACTION_LOAD_VIDEO");
				startService(i);
				Toast.makeText(getApplicationContext(), "Retray,List Service Down", Toast.LENGTH_LONG).show();
			}
			else
			{
        	// resetPrevius runs only when the cursors differ from the ones the service already
        	// holds, that is after a new query.
        	if(VideoListService.istanza.videoCursor != videoCursor || VideoListService.istanza.musicCursor!=musicCursor)
        	{
        		VideoListService.istanza.videoCursor = videoCursor;
        		VideoListService.istanza.musicCursor = musicCursor;
        		VideoListService.istanza.resetPrevius();
        		
        	}
        	VideoListService.istanza.filterName = filterName;
        	VideoListService.istanza.filterFolder =filterFolder;
        	VideoListService.istanza.filterFolderMusic = filterFolderMusic; 
        	// The raw list row is stored before any shift, so the service position includes the
        	// YouTube "previous" row when one is shown.
        	VideoListService.istanza.position = position;
        	VideoListService.istanza.errorfiles = errorfiles;
        	
        	
        	VideoListService.istanza.resumed = true;
        	String title="";
        	// When results start past the first page, row 0 is the "previous" row. For example,
        	// with start 51, tapping row 0 sets start to 1 and reloads, and tapping row 5 plays
        	// cursor row 4.
        	if(type.contains("Y") && holderYoutube != null && holderYoutube.start > 1 )
        	{
        		if(position == 0)
        		{
        			holderYoutube.start = holderYoutube.start - 50;
        			doSearch();
        			return;
        		}
        		else position--;
        	}
        	// Reached when there are no video rows, when type has neither V nor Y, or when the tap
        	// is past the video rows. Without M this is the "next" row, which moves start on by 50
        	// and reloads.
        	if(videoCursor == null ||  (!type.contains("V") && !type.contains("Y")) || position >= videoCursor.getCount() )
        	{
        		if(!type.contains("M"))
        		{
        			if(holderYoutube != null) holderYoutube.start = holderYoutube.start + 50;
        			doSearch();
        			return;
        		}
        		// Converts a list row into a music row. For example, with 12 video rows, tapping
        		// row 15 plays music row 3.
        		if(videoCursor!=null)
        			position=position -videoCursor.getCount();
        	
        		
        		if(musicCursor != null && position < musicCursor.getCount())
        		{
        			if(position < 0)return;
                	musicCursor.moveToPosition(position);
                	videoColumnIndex = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                	if(videoColumnIndex<0)return;
                	String filename = musicCursor.getString(videoColumnIndex);
                    title="";
                	videoColumnIndex=musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                	if(videoColumnIndex>=0)
                	title = musicCursor.getString(videoColumnIndex);
                	
                	Bundle extras = new Bundle();
	        		extras.putString("path", filename);
	        		extras.putString("title", title);
	        		// Music is always handed to the service by path and title, whatever startBack
	        		// says.
	        		Intent urlIntent = new Intent("it.nordavik.video2.action.URL");
	    		    urlIntent.putExtras(extras);
	    		    startService(urlIntent);
        		}
        		
        	}
        	else
        	{
        		if(position< 0)return;
        		Bundle extras;
        		videoCursor.moveToPosition(position);
        		videoColumnIndex=videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            	String filename = videoCursor.getString(videoColumnIndex);
            	videoColumnIndex=videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            	title = videoCursor.getString(videoColumnIndex);
            	
            	extras = new Bundle();
        		extras.putString("path", filename);
        		extras.putString("title", title);
        		// startBack sends the video to the service. Otherwise VideoSurface receives the
        		// same path and title extras.
        		if(startBack)
        		{
        		Intent urlIntent = new Intent("it.nordavik.video2.action.URL");
    		    urlIntent.putExtras(extras);
    		    startService(urlIntent);
        		}
        		else
        		{
        			Intent myIntent = new Intent(VideoList.this, VideoSurface.class);
        			myIntent.putExtras(extras);
        			startActivity(myIntent);
        		}
        	}
        	
            // The title is copied to the player service when it exists. updateSong reads it from
            // there.
            mPlay.setImageResource(R.drawable.pause);
            if(VideoService.istanza!= null)VideoService.istanza.title = title; 
        	
        	}
        	
		    
        }
    };
    
    /**
     * Positions whose files failed. The same Vector object is given to the list service, so
     * entries added on either side are seen by both. contains(position) boxes the int, and Integer
     * equality matches it.
     */
    public Vector<Integer> errorfiles = new  Vector<Integer>();
	public String type;
	/**
	 * The row that updateDisplay and createView last colored. updateDisplay clears it before
	 * moving the highlight.
	 */
	int lastChecked = 0;
	public String filterName = "";
	public String filterFolder = "";
	String filterFolderMusic;
    /**
     * Set in onCreate. onPostResume runs one search and then clears it.
     */
    public  boolean doSearch = false; 
	/**
	 * Keeps YouTube paging across searches. start is the index of the first result and moves in
	 * steps of 50.
	 */
	YoutubeHolder holderYoutube = null; 
	Bitmap cdrom = null;
	
	public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId()==R.id.ID_MENU_EXIT)
		{
			// Exit stops both services and every other open screen, finishes this one, then kills
			// the process.
			altAll();
	    	finish();
	    	android.os.Process.killProcess(android.os.Process.myPid());
			
		}
      else if(item.getItemId()==R.id.ID_MENU_HOME)
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		else if(item.getItemId()==R.id.ID_MENU_OPTION)
		{
			startActivity(new Intent(this, Option.class));
		}
		else if(item.getItemId()==R.id.ID_MENU_SEARCH)
		{
			showSearchDialog();
		}
		else if(item.getItemId()==R.id.ID_MENU_SEARCH_FOLDER)
		{
			showSearchDialogFolder();
		}
		else if(item.getItemId()==R.id.ID_MENU_BIGGER_PLAYER)
		{
			startActivity(new Intent(this, BiggerPlayer.class));
		}
		else return false;
		return true;
    }
	   
	  /**
	   * The exit item also gets the shortcut '5' on numeric keypads and 'x' on alphabetic ones.
	   */
	  @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
		  menu.add(0, ID_MENU_HOME, 0, R.string.home).setIcon(R.drawable.home_menu);
		  menu.add(0, ID_MENU_SEARCH, 0, R.string.search).setIcon(R.drawable.find_menu);
		  menu.add(0, ID_MENU_SEARCH_FOLDER, 0, R.string.search_folder).setIcon(R.drawable.folder_menu);
		  menu.add(0, ID_MENU_OPTION, 0, R.string.option).setIcon(R.drawable.option_menu);
		  menu.add(0, ID_MENU_BIGGER_PLAYER, 0, R.string.carmode).setIcon(R.drawable.car_menu);
           MenuItem it = menu.add(0, ID_MENU_EXIT, 0, R.string.exitOption);
           it.setIcon(R.drawable.quit_menu);
           it.setShortcut('5', 'x');
	       return true;
	   }
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	       boolean result = true;
	       if(item.getItemId()==ID_MENU_EXIT)
			{
	    	   altAll();
	    	   finish();
	    	   android.os.Process.killProcess(android.os.Process.myPid());
				
			}
	      else  if(item.getItemId()==ID_MENU_HOME)
			{
				startActivity(new Intent(this, MainActivity.class));
			}
			else if(item.getItemId()==ID_MENU_OPTION)
			{
				startActivity(new Intent(this, Option.class));
			}
			else if(item.getItemId()==ID_MENU_SEARCH)
			{
				showSearchDialog();
			}
			else if(item.getItemId()==ID_MENU_SEARCH_FOLDER)
			{
				showSearchDialogFolder();
			}
			else if(item.getItemId()==ID_MENU_BIGGER_PLAYER)
			{
				startActivity(new Intent(this, BiggerPlayer.class));
			}
			else result=false;
	       return result;
	   }
	
	/**
	 * Runs on the UI thread. The old highlighted row is found first in the adapter's cache,
	 * otherwise among the visible children. For example, with lastChecked 7 and first visible row
	 * 5, child 2 is cleared. The row at the service position is then colored. Storing each view
	 * back in mHashedItems means a later getView returns the same colored view.
	 */
	public void updateDisplay(){
		 runOnUiThread(new Runnable() {
		        public void run() {
		            try{
		            	if(VideoListService.istanza != null && videolist != null && vladapeter != null && vladapeter.mHashedItems!= null)
						{
							View p = vladapeter.mHashedItems.get(""+lastChecked);
							if(p==null)p = videolist.getChildAt(lastChecked - videolist.getFirstVisiblePosition());
							if(p!=null)
							{
								p.setBackgroundColor(Color.TRANSPARENT);
								vladapeter.mHashedItems.put(""+lastChecked,p);
							}
							
							lastChecked = VideoListService.istanza.position;
							
							 p = vladapeter.mHashedItems.get(""+lastChecked);
							if(p==null)p = videolist.getChildAt(lastChecked - videolist.getFirstVisiblePosition());
							if(p!=null)
							{
							// The same translucent blue is used by createView for the current row.
							p.setBackgroundColor(Color.argb(0x9b, 0x77, 0x8d, 0xff));
							vladapeter.mHashedItems.put(""+lastChecked,p);
							}
							if(VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing )
							{
								mPlay.setImageResource(R.drawable.pause);
							}
							videolist.refreshDrawableState();
						}
		            }
		            catch(IllegalStateException e)
		            {
		            	if(VideoService.istanza != null && VideoService.istanza.mPlayer != null)
						   {
							   try{
							   VideoService.istanza.relaxResources(true);
							   }
							   catch(Exception e1){}
						   }
		            }
		        }
		    });
	}
	/**
	 * VideoService's second try when updateDisplay throws: the same steps, posted to the UI thread.
	 */
	public void updateDisplayThread(){
		updateDisplay();
	}
	
	/**
	 * Shows "row+1 - title" and the elapsed time as [h:]mm:ss. For example, 3,725,000 ms gives
	 * 3725 s, which is 5 s and 62 min. That makes 2 min and 1 h, so the display is "1:02:05".
	 */
	public void updateSong(){
		runOnUiThread(new Runnable() {
	        public void run() {
	            try
	            {
	            	if(VideoListService.istanza != null && VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing )
	            	{
	            		songTitle.setText( (VideoListService.istanza.position+1)+" - "+VideoService.istanza.title);
	            		int durata = VideoService.istanza.mPlayer.getCurrentPosition();
	            		durata = durata/1000;
	            		int secondi = durata%60;
	            		durata= durata/60;
	            		int minuti = durata%60;
	            		int ore = durata/60;
	            		String d="";
	            		
	            		if(ore>0)d= d +ore + ":";
	            		if(minuti<10)d= d + "0";
	            		d= d +minuti + ":";
	            		if(secondi<10)d= d + "0";
	            		d = d +secondi;
	            		timeLeft.setText(d);
	            		
	            	}
	            }
	            catch(IllegalStateException e)
	            {
	            	e.printStackTrace();
	            	if(VideoService.istanza != null && VideoService.istanza.mPlayer != null)
					   {
						   try{
						   VideoService.istanza.relaxResources(true);
						   }
						   catch(Exception e1){}
					   }
	            }
	            catch(NullPointerException e2)
	            {
	            	e2.printStackTrace();
	            	try{
	            		VideoService.istanza.relaxResources(true);
	            }
	            	catch(Exception e1){}
	            }
	        }
	    });
	}
	/**
	 * Resets the play icon and uncolors the lastChecked row if it is on screen. The call touches
	 * mPlay and videolist, so it needs the layout from initialization.
	 */
	public void playerStop()
	{
		mPlay.setImageResource(R.drawable.play);
		View w = videolist.getChildAt(lastChecked - videolist.getFirstVisiblePosition());
		if(w!=null){
        	w.setBackgroundColor(Color.TRANSPARENT);
        }
		videolist.refreshDrawableState();
	}
	/**
	 * Clearing istanza stops the static tasks and services from reaching this screen. The list
	 * service is stopped only when no player is running.
	 */
	public void onDestroy(){
		if(adView!= null)adView.destroyDrawingCache();
		istanza = null;
		if(VideoService.istanza == null && VideoListService.istanza!=null)VideoListService.istanza.stopSelf();
		super.onDestroy();
	}
	
	/**
	 * Runs a pending search once, restores the highlight, the play and repeat icons, and scrolls
	 * to the service's row when it is 0 or more.
	 */
	@Override
	   public void onPostResume() {
	     super.onPostResume();
	     if(doSearch) doSearch();
	     doSearch = false;
	     updateDisplay();
	     if(VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing )
	     {
	  		mPlay.setImageResource(R.drawable.pause);
	     }
	     else mPlay.setImageResource(R.drawable.play);
	     if(VideoListService.istanza!=null){
	     if(VideoListService.istanza.repeat)mRepeat.setImageResource(R.drawable.repeat_on);
			else mRepeat.setImageResource(R.drawable.repeat);
	     if(VideoListService.istanza.position>=0){
	    	 videolist.setSelectionFromTop( VideoListService.istanza.position, 0);
	     }
	     }
	     
	   }	
	
	   @Override
	   public void onResume() {
	    super.onResume();
	   }
	   /**
	    * OK stores the text as the name filter and searches again. Cancel leaves everything as it
	    * was.
	    */
	   void showSearchDialog() {
		   AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
		   alertBuilder.setTitle(R.string.search);
		   alertBuilder.setMessage(R.string.byname);
		   final EditText input = new EditText(this);
		   alertBuilder.setView(input);
		   alertBuilder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dlg, int whichButton) {
		        	filterName = input.getText().toString();
		        	doSearch();
		        }
		    });
		   alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dlg, int whichButton) {
		        	
		        }
		    });
		   alertBuilder.show();
	   }
	   /**
	    * Same dialog for the folder filter, which doSearch matches against the path of video files
	    * only.
	    */
	   void showSearchDialogFolder() {
		   AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
		   alertBuilder.setTitle(R.string.search);
		   alertBuilder.setMessage(R.string.byfolder);
		   final EditText input = new EditText(this);
		   alertBuilder.setView(input);
		   alertBuilder.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dlg, int whichButton) {
		        	filterFolder = input.getText().toString();
		        	doSearch();
		        }
		    });
		   alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dlg, int whichButton) {
		        	
		        }
		    });
		   alertBuilder.show();
	   }
	   /**
	    * Both cursors are cleared first. With Y the YouTube load starts in the background, while
	    * the V and M queries run synchronously here. When type holds several letters, the adapter
	    * built below can be replaced later by the YouTube load.
	    */
	   void doSearch() {
		   videoCursor = null;
		   musicCursor = null;
		   if(type==null)type = "V";
		   if(type.contains("Y") )
		   {
			   if(holderYoutube == null)holderYoutube = new YoutubeHolder();
			   holderYoutube.con = getApplicationContext();
			   holderYoutube.videolist = videolist;
			   if(filterName!= null && filterName.length()>0)holderYoutube.search = filterName;
			   else holderYoutube.search = YoutubeSearch;
			   holderYoutube.isPlaylist = false;
			   if(YoutubePlaylistId.trim().length()>0)
			   {
					  holderYoutube.search = YoutubePlaylistId;
					  holderYoutube.isPlaylist = true;
			   }
			   if(holderYoutube.progressDialog != null)holderYoutube.progressDialog.show();
			   else holderYoutube.progressDialog = ProgressDialog.show(this, "", "");
			   try
			   {
			   // The YouTube load runs asynchronously. When it finishes it replaces the adapter
			   // with the YouTube cursor alone. If the executor rejects the task, nothing is
			   // loaded and the progress dialog is dismissed.
			   new LoadYoutube(holderYoutube).execute();
			   }
			   catch(RejectedExecutionException e)
			   {
				   holderYoutube.progressDialog.dismiss();
			   }
		   }
		   if(type.contains("V") )
		   {
			   // LIKE patterns. For example, filterName "cat" and filterFolder "/sdcard/Movies"
			   // give "%cat%" and "%/sdcard/Movies/%". An empty folder gives "%/%", which matches
			   // any path containing a slash.
			   String[] filters = {"%" + filterName + "%","%" + filterFolder + "/%"};
			   String where = MediaStore.Video.Media.DISPLAY_NAME + " like ? AND " + MediaStore.Video.Media.DATA + " like ?";
			   String[] videoProjection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DURATION };
			   videoCursor =  getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, where, filters, MediaStore.Video.Media.DISPLAY_NAME);
		   }
		   if(type.contains("M") )
		   {
			   // Only rows flagged as music match, and the name filter is tried against both title
			   // and artist. Results are sorted by ARTIST_KEY, while videos are sorted by
			   // DISPLAY_NAME.
			   String where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND ( " + MediaStore.Audio.Media.TITLE + " like ? OR " + MediaStore.Audio.Media.ARTIST + " like ?) AND " + MediaStore.Audio.Media.DATA + " like ?";
			   Vector<String> filterList = new Vector<String>();
			   filterList.add("%" + filterName + "%");
			   filterList.add("%" + filterName + "%");
			   filterList.add("%" + filterFolderMusic+ "/%");
			   // ids are bound as arguments rather than concatenated into the selection
			   if(artistId!=null && artistId.length()>0){where = where +  " AND " +	MediaStore.Audio.Media.ARTIST_ID + " = ?"; filterList.add(artistId);}
			   if(albumId!=null && albumId.length()>0){where = where +  " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?"; filterList.add(albumId);}
			   String[] filters = filterList.toArray(new String[filterList.size()]);
			   String[] musicProjection = {  MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE ,MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.ALBUM_ID,MediaStore.Audio.Media.ALBUM };
			   musicCursor =  getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicProjection, where, filters, MediaStore.Audio.Media.ARTIST_KEY);
		   }
		   Cursor[] cursor = null;
		   if(videoCursor!= null && musicCursor != null)
			   cursor = new Cursor[]{videoCursor,musicCursor};
		   else if(videoCursor!= null)cursor = new Cursor[]{videoCursor};
		   else  if(musicCursor != null)cursor = new Cursor[]{musicCursor};
		   
		   // When neither query ran, the current adapter is left in place.
		   if(cursor!=null)
		   {
			   MergeCursor cu = new MergeCursor(cursor);
			   vladapeter = new VideoListAdapter(getApplicationContext(),cu);
			   videolist.setAdapter(vladapeter);
		   }
		   
		   // The service gets the new rows and position −1, so its old index no longer points into
		   // the new list.
		   if(VideoListService.istanza != null)
			{
				VideoListService.istanza.videoCursor = videoCursor;
        		VideoListService.istanza.musicCursor = musicCursor;
        		VideoListService.istanza.filterName = filterName;
            	VideoListService.istanza.filterFolder =filterFolder;
            	VideoListService.istanza.filterFolderMusic = filterFolderMusic;
            	VideoListService.istanza.position = -1;
			}
	}
	/**
	 * The row count of the last video or YouTube cursor installed, set in initialization and
	 * LoadYoutube.
	 */
	int count;
	public void prova(){
		
	}

	/**
	 * Static so other screens can call it. It stops playback with processStopRequest(true), stops
	 * the list service and finishes each listed screen that is still alive.
	 */
	public static void altAll()
	{
		if(VideoService.istanza != null)VideoService.istanza.processStopRequest(true);
 	     if(VideoListService.istanza != null)VideoListService.istanza.stopSelf();
 		if ( AlbumList.istanza != null) AlbumList.istanza.finish();
 		if ( MainActivity.istanza != null) MainActivity.istanza.finish();
 		if ( ArtistList.istanza != null) ArtistList.istanza.finish();
 		if ( FolderList.istanza != null) FolderList.istanza.finish();
 		if ( PlaylistList.istanza != null) PlaylistList.istanza.finish();
 		if ( BiggerPlayer.istanza != null) BiggerPlayer.istanza.finish();
 		if ( FolderMusicList.istanza != null) FolderMusicList.istanza.finish();
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        final int keyCode = event.getKeyCode();
        
        // Media keys are handled here only while no player service exists, on key down alone.
        // Otherwise they go to the default dispatch.
        if(VideoService.istanza == null){
        
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // A press comes as key down then key up: only the down acts, or two PLAY requests race
            if (event.getAction() != KeyEvent.ACTION_DOWN) return result;
            if(VideoService.istanza != null && VideoService.istanza.mPlayer != null && VideoService.istanza.mState == VideoService.State.Playing )
			{
				// Send a message to the service, to tell it to pause the audio
				startService(new Intent("it.nordavik.video2.action.PAUSE"));
				mPlay.setImageResource(R.drawable.play);
			}
			else {
				if(VideoService.istanza == null && VideoListService.istanza != null)
				{
					VideoListService.istanza.position = -1;
					VideoListService.istanza.videoCursor = videoCursor;
					VideoListService.istanza.musicCursor = musicCursor;
	            	VideoListService.istanza.filterName = filterName;
	            	VideoListService.istanza.filterFolder =filterFolder;
	            	VideoListService.istanza.filterFolderMusic = filterFolderMusic;
	            	VideoListService.istanza.errorfiles = errorfiles;
				}
				if(startBack)startService(new Intent("it.nordavik.video2.action.PLAY"));
				else {
					Intent myIntent = new Intent(this, VideoSurface.class);
					startActivity(myIntent);
				}
				mPlay.setImageResource(R.drawable.pause);
			}
			return result;
        }
        else if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return result;
            startService(new Intent("it.nordavik.video2.action.STOP")); 
            return result;
        }
        
        else if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
           if (event.getAction() != KeyEvent.ACTION_DOWN) return result;
           startService(new Intent("it.nordavik.video2.action.SKIP"));
           return result;
        }
        else if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return result;
            startService(new Intent("it.nordavik.video2.action.REWIND")); 
            return result;
        }
        }
        // Any key not handled above, and every key while a player exists, goes to the default
        // dispatch.
        result = super.dispatchKeyEvent(event);

        return result;
    }
	
    /**
     * Inflates R.menu.videolist into a popup anchored at v. Choices go to onMenuItemClick.
     */
    public void showPopup(View v) {
    	PopupMenu popup = new PopupMenu(this, v);
    	MenuInflater inflater = popup.getMenuInflater();
    	popup.setOnMenuItemClickListener(this);
    	inflater.inflate(R.menu.videolist, popup.getMenu());
    	popup.show();
    }
    
    /**
     * Loads a thumbnail for a web address. ImageManager returns the cached file when it exists,
     * otherwise saveImage's result. The holder keeps a plain reference to the ImageView, unlike
     * the weak references the other tasks use.
     */
    static class ThumbnailURLTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private ThumbnailURLHolder mHolder;
        private String filename;
        
        public ThumbnailURLTask(ThumbnailURLHolder h) {
            mHolder = h;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bmb = null;
        	if(mHolder.url!= null)
        	{
        		ImageManager imageManager = new ImageManager(mHolder.url);
        		if(imageManager.fileExists())
        		{
        			bmb = imageManager.getImage();
                	
                    
        		}
        		else bmb = imageManager.saveImage();
        	}
        	        
            return bmb;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
			if(bitmap!= null && !bitmap.isRecycled())
			{
			mHolder.thumbnail.setImageBitmap(bitmap); 
			
			}
        }
    }
    
    
    static class ThumbnailURLHolder {
        public String url;
        public ImageView thumbnail;
        public Context con;
        
    }
    
    
    
    
    
    /**
     * The weak reference lets a row view that has been dropped be collected before its thumbnail
     * task finishes.
     */
    private static class ViewHolder {
        public int position;
        public WeakReference<ImageView> thumbnail;
        public ContentResolver cont;
    }
    
    /**
     * Looks for album art by album name, then by artist name. After an exception it tries the
     * album name once more. With no result it falls back to the shared cdrom bitmap, or a newly
     * decoded copy when that bitmap is gone.
     */
    private static class ThumbnailMusicTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private ThumbnailMusicHolder mHolder;
        private String filename;
        
        public ThumbnailMusicTask(ThumbnailMusicHolder h) {
            mHolder = h;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bmThumbnail= null;
        	try{
        		Youtube yt = new Youtube(mHolder.con);
        		bmThumbnail = yt.getUriFromAlbumName(mHolder.artist, mHolder.album);
        		if(bmThumbnail!=null)return bmThumbnail;
        		else bmThumbnail = yt.getUriFromArtistName(mHolder.artist);
        		if(bmThumbnail!=null)return bmThumbnail;
        	}
        	catch(Exception e)
        	{
        		if(mHolder!= null)
            	{
        			Youtube yt = new Youtube(mHolder.con);
            		bmThumbnail = yt.getUriFromAlbumName(mHolder.artist, mHolder.album);
            	}
        	}
            finally{
            	if(bmThumbnail!= null)
            	{
            		try{if(istanza!=null && (istanza.cdrom==null || istanza.cdrom.isRecycled()))BitmapFactory.decodeResource(istanza.getResources(), R.drawable.media_cdrom_audio);}catch(RuntimeException e){}
            	}
            }
        	if(bmThumbnail!= null)return bmThumbnail;
        	try{if(istanza!=null && istanza.cdrom!=null && !istanza.cdrom.isRecycled())bmThumbnail = istanza.cdrom;
        	else if(istanza!=null) bmThumbnail = BitmapFactory.decodeResource(istanza.getResources(), R.drawable.media_cdrom_audio);}catch(RuntimeException e){}
        	return bmThumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	// A cancelled result is recycled, except on SDK 9 and 10 and except the shared cdrom
        	// bitmap. A result whose image view has been collected is handled the same way.
        	if(isCancelled())
        	{
        		if((Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT> 10) && (istanza == null || bitmap != istanza.cdrom))bitmap.recycle();
        	}
        	else{
        	if(mHolder.thumbnail != null && bitmap!=null && !bitmap.isRecycled()){
        		ImageView image = mHolder.thumbnail.get();
        		if(image != null)
        		{
        			image.setImageBitmap(bitmap); 
        		}
        		else if((Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT> 10) && (istanza == null || bitmap != istanza.cdrom))bitmap.recycle();
        	}
        	}
        	
        }
    }
    
    
    
    /**
     * artist and album are copied from the row's text views, so empty text is passed when the
     * cursor lacked those columns.
     */
    private static class ThumbnailMusicHolder {
        public String artist;
        public String album;
        public long album_id;
        public WeakReference<ImageView> thumbnail;
        public Context con;
        
    }
    
    
    /**
     * Lives across searches: start begins at 1, and the progress dialog is created once and shown
     * again on later loads.
     */
    private static class YoutubeHolder {
        public YoutubeHolder() {
			super();
			
		}
    	Context con = null;
    	ListView videolist = null;
    	String search;
    	int start = 1;
    	public boolean isPlaylist;
		ProgressDialog progressDialog;
        
    }
    
    
    
    /**
     * Builds a playlist cursor or a search cursor starting at holder.start. The new adapter is
     * created with istanza.new because VideoListAdapter is an inner class that reads the screen's
     * fields. Nothing is installed when the cursor is null or the screen is gone.
     */
    private static class LoadYoutube extends AsyncTask<Void, Void, Cursor> {
    	YoutubeHolder holder;
        
        public LoadYoutube(YoutubeHolder h) {
            holder = h;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
        	
        	Youtube yt = new Youtube(holder.con);
        	Cursor cur;
        	if(holder.isPlaylist)
        		cur = yt.createCursorPlaylist(holder.search,holder.start);
            else cur = yt.createCursor(holder.search,holder.start);
        	
        	
        	return cur;
        }

        @Override
        protected void onPostExecute(Cursor videoCursor) {
        	try{
			if(holder.progressDialog.isShowing())holder.progressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
        	if(videoCursor!= null && istanza!= null)
        	{
        		istanza.count =	 videoCursor.getCount();
        		istanza.videoCursor = videoCursor;
            	istanza.vladapeter = istanza.new VideoListAdapter(holder.con,videoCursor);
            	holder.videolist.setAdapter(istanza.vladapeter);
            	if(VideoListService.istanza!=null)
            	{
            		VideoListService.istanza.videoCursor = videoCursor;
            		VideoListService.istanza.musicCursor = null;
            		// The service gets the YouTube rows alone, with no music cursor and position
            		// −1.
            		VideoListService.istanza.position = -1;
            	}
        	}
        }
    }
    
    String thumbPath;
    /**
     * The banner view. It is assigned only when the banner layout is in use, so onDestroy checks
     * it for null.
     */
    public Banner adView; 
    
    /**
     * Reads a cached image for the file when ImageManager has one. Otherwise it grabs the sync
     * frame at or after 3 s (3,000,000 µs), shrinks it to 72×72 while recycling the frame, and
     * saves it. Any exception yields the video_error drawable instead.
     */
    private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private ViewHolder mHolder;
        private String filename;
		
        
        public ThumbnailTask(int position, ViewHolder holder,String file) {
            mPosition = position;
            mHolder = holder;
            filename = file;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bmThumbnail=null;
			
     
        	boolean doit = false;
        	
        	if(!doit)
			try{
				ImageManager imageManager = new ImageManager(filename);
				
				if(imageManager.fileExists())bmThumbnail = imageManager.getImage();
				if(bmThumbnail == null)
				{
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
					retriever.setDataSource(filename);
					bmThumbnail = ThumbnailUtils.extractThumbnail(retriever.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_NEXT_SYNC),72, 72,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					retriever.release();
					imageManager.saveImage(bmThumbnail); 
				}
			}
			catch(Exception e){
				if(VideoList.istanza!= null)bmThumbnail = BitmapFactory.decodeResource(VideoList.istanza.getResources(), R.drawable.video_error);
			}
            finally{
            	if(bmThumbnail!= null && VideoList.istanza!= null)BitmapFactory.decodeResource(VideoList.istanza.getResources(), R.drawable.video_error);
			}
        	if(bmThumbnail!= null)return bmThumbnail;
        	if(VideoList.istanza!= null)bmThumbnail =BitmapFactory.decodeResource(VideoList.istanza.getResources(), R.drawable.video_error);
        	return bmThumbnail;
        }

        /**
         * A cancelled result, or one whose view was collected, is recycled except on SDK 9 and 10.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	if(isCancelled())
        	{
        		if((Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT> 10) )bitmap.recycle();
        	}
        	else
        	if(mHolder.thumbnail != null && bitmap!=null && !bitmap.isRecycled()){
        		ImageView image = mHolder.thumbnail.get();
        		if(image != null)
        		{
        			image.setImageBitmap(bitmap); 
        		}
        		else if((Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT> 10) )bitmap.recycle();
        	}
        	
        }
    }
    ListView videolist;
    public VideoListAdapter vladapeter;
   
    /**
     * Overrides the counting and row building of SimpleCursorAdapter. Rows are read from the
     * screen's videoCursor and musicCursor, not from the cursor passed in.
     */
    public class VideoListAdapter extends SimpleCursorAdapter{
        
        int layoutResourceId;
        private LayoutInflater mInflater;
        private int selectedPosition;
        private int viewResourceId;
        /**
         * Row views by position string, and the thumbnail tasks started for them, under the same
         * keys.
         */
        public HashMap<String,View> mHashedItems = new HashMap<String,View>();
        public HashMap<String,AsyncTask<?, ?, ?>> mAsyncTask = new HashMap<String,AsyncTask<?, ?, ?>>();
        private Context vContext;
        int count = 0;
        /**
         * Window size. Rows are prebuilt up to 9 away from the requested one, views and tasks 10
         * beyond the visible edges are dropped, and bitmaps 20 beyond are recycled.
         */
        int cache=10;
        public VideoListAdapter(Context c, Cursor cu) { 
            super(c,  R.layout.phrase, cu, new String[] {MediaStore.Video.Media.DATA}, new int[] {R.id.phrase});
            vContext = c;
        }
         
        /**
         * Video rows plus music rows, plus a "next" row with Y, plus a "previous" row when start
         * is past 1. For example, 20 YouTube results with start 51 give 22 rows: previous at 0,
         * results at 1–20 and next at 21.
         */
        public int getCount() {
        	int videoCount = videoCursor == null ? 0 : videoCursor.getCount();
        	int musicCount = musicCursor == null ? 0 : musicCursor.getCount();
        	musicCount = videoCount + musicCount;
        	return musicCount + (type.contains("Y")? 1 : 0) + (type.contains("Y") && holderYoutube != null && holderYoutube.start>1? 1 : 0);
        }
         
        public Object getItem(int position) {
            return position;
        }
         
        public long getItemId(int position) {
            return position;
        }
         
        /**
         * Before building, it trims the cache around the window. For example, with rows 30–37
         * visible, the task and view for "20" and "47" are cancelled and dropped, and bitmaps "10"
         * and "57" are recycled unless they are the shared cdrom one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	if(convertView != null)
			{
				ImageView iview = (ImageView)convertView.findViewById(R.id.imgIcon);
				if(iview!= null)iview.destroyDrawingCache();
				convertView.destroyDrawingCache();
			}
        	AsyncTask<?,?,?> r = mAsyncTask.get(""+(videolist.getFirstVisiblePosition()-cache));
        	if(r!= null)r.cancel(true);
        	Bitmap bm = bitmaps.get(""+(videolist.getFirstVisiblePosition()-cache*2));
        	if(bm!= null && bm != cdrom)if((Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT> 10) )bm.recycle();
    		View p = mHashedItems.remove(""+(videolist.getFirstVisiblePosition()-cache));
    		if(p!= null)p.destroyDrawingCache();
    		p = mHashedItems.remove(""+(videolist.getLastVisiblePosition()+cache));
    		if(p!= null)p.destroyDrawingCache();
    		r = mAsyncTask.get(""+(videolist.getLastVisiblePosition()+cache));
    		if(r!= null)r.cancel(true);
    		 bm = bitmaps.get(""+(videolist.getLastVisiblePosition()+cache*2));
        	if(bm!= null && bm != cdrom)if((Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT> 10) )bm.recycle();
        
        
		
	
        // A cached view is returned as is, without rebinding, so convertView is used only as the
        // argument passed to createView.
        final String key = Integer.toString(position);
        View listItemRow = mHashedItems.get(key);
        if(listItemRow==null)
        {
        	listItemRow = createView(position, convertView, parent);
        	
            
            mHashedItems.put(key,listItemRow);
            
            // pre-build the rows around the requested one
            for(int i =1;i<cache;i++)
            {
            	if(position+i < getCount())
            	{
            		if(mHashedItems.get(""+(position+i))==null)
            		{
            		View listItemRow1 = createView(position+i, convertView, parent);
            		mHashedItems.put(""+(position+i),listItemRow1);
            		}
            	}
            	// The test is > 0, so row 0 is never prebuilt and is made only when asked for.
            	// With position 5, rows 6–14 (below getCount) and rows 4 down to 1 are built.
            	if(position-i > 0)
            	{
            		if(mHashedItems.get(""+(position-i))==null)
            		{
            		View listItemRow1 = createView(position-i, convertView, parent);
                    mHashedItems.put(""+(position-i),listItemRow1);
            		}
        		}
            }
        	
        
        } 
        return listItemRow;

     }
        
        /**
         * row keeps the raw list position for the highlight test, while position is shifted past
         * the YouTube "previous" row before indexing the cursors.
         */
        public View createView( int position, View convertView, ViewGroup parent)
        {
        	View listItemRow;
        	int row = position;
        	if(type.contains("Y") && holderYoutube != null && holderYoutube.start>1)
        	{
        		if(position == 0)
        		{
        			listItemRow = LayoutInflater.from(vContext).inflate(R.layout.listitem_first, parent,false);
        		
				TextView text = (TextView)listItemRow.findViewById(R.id.textView1);
        		text.setText(R.string.previous);
        		 ImageView arrow = (ImageView) listItemRow.findViewById(R.id.imageView2);
        		 arrow.setImageResource(R.drawable.previouses);
        		 ImageView imgIcon = (ImageView) listItemRow.findViewById(R.id.imageView1);
        		 imgIcon.setVisibility(View.INVISIBLE);
        		 return listItemRow;
        		}
        		else position--;
        	}
				// Video or YouTube rows. A cursor without columns falls through to the music or
				// "next" branches.
				if(videoCursor != null && position < videoCursor.getCount() && videoCursor.getColumnCount()>0)
				{
					// With V the video layouts are used. Otherwise (YouTube rows) the music
					// layouts are used, showing the ARTIST and DATE_ADDED columns when the cursor
					// has them and empty text otherwise.
					if(type.contains("V") )
					{
        			if(!noThumb)listItemRow = LayoutInflater.from(vContext).inflate(R.layout.listitem, parent,false);
        			else listItemRow = LayoutInflater.from(vContext).inflate(R.layout.listitem_no_thumb, parent,false);
					}
					else 
					{
						if(!noThumb)listItemRow = LayoutInflater.from(vContext).inflate(R.layout.listitem_music, parent,false);
	        			else listItemRow =  LayoutInflater.from(vContext).inflate(R.layout.listitem_no_thumb_music, parent,false);
						TextView artist = (TextView)listItemRow.findViewById(R.id.artist);
						TextView album = (TextView)listItemRow.findViewById(R.id.album);
						videoCursor.moveToPosition(position);
						videoColumnIndex=videoCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
						if(videoColumnIndex>=0)
						artist.setText(videoCursor.getString(videoColumnIndex));
						else artist.setText("");
						videoCursor.moveToPosition(position);
						videoColumnIndex=videoCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
						if(videoColumnIndex>=0)
							album.setText(videoCursor.getString(videoColumnIndex));
						else album.setText("");
					}
					// A row built for the service's current position is highlighted here, and
					// lastChecked is moved to it so updateDisplay clears the right row later. Both
					// use the raw list row, as onItemClick stores it before the shift.
					if(VideoListService.istanza !=null && VideoListService.istanza.position == row)
					{
						lastChecked = row;
						listItemRow.setBackgroundColor(Color.argb(0x9b, 0x77, 0x8d, 0xff));
					}
					TextView txtTitle = (TextView) listItemRow.findViewById(R.id.txtTitle);
	            	
	            	TextView txtSize =  (TextView)listItemRow.findViewById(R.id.txtSize);
	            	videoCursor.moveToPosition(position);
	            	videoColumnIndex=videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
	            	if(videoColumnIndex>=0 && videoColumnIndex < videoCursor.getColumnCount())
	            	txtTitle.setText( (position+1)+" - "+videoCursor.getString(videoColumnIndex));
	            	else txtTitle.setText( (position+1)+" - ");
	            	videoCursor.moveToPosition(position);
	            	videoColumnIndex=videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
	            	int durata = 0;
	            	if(videoColumnIndex>=0)
	            	durata = videoCursor.getInt(videoColumnIndex);
	            	// Duration is in milliseconds. For example, 95,000 gives 95 s, which is 1 min
	            	// 35 s, shown as "01:35".
	            	durata = durata/1000;
                	int secondi = durata%60;
                	durata= durata/60;
                	int minuti = durata%60;
                	int ore = durata/60;
                	String d="";
                	
                	if(ore>0)d= d +ore + ":";
                	if(minuti<10)d= d + "0";
                	d= d +minuti + ":";
                	if(secondi<10)d= d + "0";
                	d = d +secondi;
                	txtSize.setText(d);
	                
					if(!noThumb)
					{
						String filename = "";
						videoColumnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
						if(videoColumnIndex>=0)
							filename = videoCursor.getString(videoColumnIndex);
						// YouTube rows load from the "Thumb" column and are not stored in
						// mAsyncTask, so getView's trimming cannot cancel them. Local videos use
						// ThumbnailTask, which is stored under the row's position.
						if(type.contains("Y") )
						{	
						ThumbnailURLHolder holder = new ThumbnailURLHolder();
						holder.thumbnail = (ImageView) listItemRow.findViewById(R.id.imgIcon);
						videoColumnIndex = videoCursor.getColumnIndex("Thumb");
						if(videoColumnIndex>=0){
						holder.url = videoCursor.getString(videoColumnIndex);
						try
		        		{
						ThumbnailURLTask t = new ThumbnailURLTask(holder);
						t.execute();
						}
		        		catch(RejectedExecutionException e)
		        		{
		        		}
						}
						}
						else 
						{
							ViewHolder holder = new ViewHolder();
		        			holder.thumbnail = new WeakReference<ImageView>((ImageView) listItemRow.findViewById(R.id.imgIcon));
		        			holder.position = position;
		        			holder.cont = getContentResolver();
		        			try
		        			{
		        			ThumbnailTask t = new ThumbnailTask(position, holder,filename);
		        			t.execute();
		        			mAsyncTask.put(""+position, t);
		        			}
		        			catch(RejectedExecutionException e)
		        			{
		        				e.printStackTrace();
		        			}
						}
					}
				}
				else if(musicCursor != null && musicCursor.getColumnCount()>0)
				{
					// Music row = list position − video rows. For example, with 12 videos, list
					// row 15 reads music row 3.
					int pos = position;
					if(videoCursor!= null)pos = pos -videoCursor.getCount();
					
        			if(!noThumb)listItemRow = LayoutInflater.from(vContext).inflate(R.layout.listitem_music, parent,false);
        			else listItemRow =  LayoutInflater.from(vContext).inflate(R.layout.listitem_no_thumb_music, parent,false);
					if(VideoListService.istanza !=null && VideoListService.istanza.position == position)
					{
						lastChecked = position;
						listItemRow.setBackgroundColor(Color.argb(0x9b, 0x77, 0x8d, 0xff));
					}
	            	TextView txtTitle = (TextView) listItemRow.findViewById(R.id.txtTitle);
	            	
	            	TextView txtSize =  (TextView)listItemRow.findViewById(R.id.txtSize);
	            	TextView artist = (TextView)listItemRow.findViewById(R.id.artist);
					TextView album = (TextView)listItemRow.findViewById(R.id.album);
					videoColumnIndex=musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					musicCursor.moveToPosition(pos);
					txtTitle.setText((position+1)+" - " +(	videoColumnIndex<0 ? "" : musicCursor.getString(videoColumnIndex)));
					
					videoColumnIndex=musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
					musicCursor.moveToPosition(pos);
					artist.setText(videoColumnIndex<0 ? "" :musicCursor.getString(videoColumnIndex));
					
					videoColumnIndex=musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
					musicCursor.moveToPosition(pos);
					album.setText(videoColumnIndex<0 ? "" : musicCursor.getString(videoColumnIndex));
					
					videoColumnIndex=musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
					musicCursor.moveToPosition(pos);
	            	int durata = 0;
	            	if(videoColumnIndex>=0)
	            	durata = musicCursor.getInt(videoColumnIndex);
	            	durata = durata/1000;
                	int secondi = durata%60;
                	durata= durata/60;
                	int minuti = durata%60;
                	int ore = durata/60;
                	String d="";
                	
                	if(ore>0)d= d +ore + ":";
                	if(minuti<10)d= d + "0";
                	d= d +minuti + ":";
                	if(secondi<10)d= d + "0";
                	d = d +secondi;
                	txtSize.setText(d);
	                
					if(!noThumb)
					{
		            	ThumbnailMusicHolder holder = new ThumbnailMusicHolder();
		            	ImageView thumbnail = (ImageView) listItemRow.findViewById(R.id.imgIcon); 
		            	// The default disc image shows until the task delivers art.
		            	thumbnail.setImageResource(R.drawable.media_cdrom_audio);
	        			holder.thumbnail = new WeakReference<ImageView>(thumbnail);
	        			holder.album = album.getText().toString();
	        			holder.artist = artist.getText().toString();
	        			holder.con = getApplicationContext();
	        			videoColumnIndex = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
	        			musicCursor.moveToPosition(pos);
	        			if(videoColumnIndex>=0)
	        			holder.album_id = musicCursor.getLong(videoColumnIndex);
	        			else holder.album_id = 0;
	        			try
		        		{
	        			ThumbnailMusicTask t = new ThumbnailMusicTask(holder);
	        			// Stored before execute, so getView can find the task as soon as it
	        			// starts.
	        			mAsyncTask.put(""+position, t);
	        			t.execute();
		        		}
		        		catch(RejectedExecutionException e)
		        		{
		        			e.printStackTrace();
		        		}
						
					}
				}
				else
				{
					// Any row past both cursors becomes the "next" row, such as the extra last row
					// getCount adds for YouTube.
					listItemRow = LayoutInflater.from(vContext).inflate(R.layout.listitem_first, parent,false);
					
					TextView text = (TextView)listItemRow.findViewById(R.id.textView1);
	        		text.setText(R.string.next);
	        		 ImageView arrow = (ImageView) listItemRow.findViewById(R.id.imageView2);
	        		 arrow.setImageResource(R.drawable.forwards);
	        		 ImageView imgIcon = (ImageView) listItemRow.findViewById(R.id.imageView1);
	        		 imgIcon.setVisibility(View.INVISIBLE);
					
				}
				
			
	        return listItemRow;
        }
        
}
     
}
