/*
 * Plays the audio file named by the "audiourl" intent extra through a VideoView, with a seek bar
 * and elapsed/total time labels, and offers delete, share and set-as-ringtone actions on that
 * file. onCreate wires every listener and looks up the file's MediaStore URI. The prepared
 * listener sizes the seek bar, the play/pause listener starts a half-second handler loop that
 * moves the bar, and the completion listener resets the player. The fields duration, playing,
 * filePath and mediaUri are shared state that these listeners read and write.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calvelia.mynameringtonemaker.ringtone.util.AudioIdReader;
import com.calvelia.wordtopdfconverter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends Activity implements OnSeekBarChangeListener{
	
	/**
	 * Total length in milliseconds, zero until PreparedListener sets it; the seek bar maximum and
	 * the end label come from it.
	 */
	int duration = 0;
	
	/**
	 * Created during field initialisation on the activity's thread, so progressRunnable posts run
	 * where the views may be touched.
	 */
	Handler handler = new Handler();
	/**
	 * Mirrors what the play button shows; PlayPauseClickListener toggles it and CompletionListener
	 * clears it.
	 */
	boolean playing = false;
	
	ImageButton playButton;
	ImageButton backButton;
	ImageButton shareButton;
	ImageButton deleteButton;
	Button setAsButton;
	SeekBar seekBar;
	TextView fileNameView;
	TextView endTimeView;
	TextView startTimeView;
	VideoView videoView;
	/**
	 * Set only by findMediaUri and left unchanged when no row matches, so it is null until a first
	 * match.
	 */
	Uri mediaUri;
	
	View.OnClickListener playPauseListener = new PlayPauseClickListener();
	
	/**
	 * A single shared instance, so handler.removeCallbacks(progressRunnable) cancels every pending
	 * post of it.
	 */
	Runnable progressRunnable = new ProgressUpdater();
	
	/**
	 * Splits milliseconds into whole minutes and leftover seconds, truncating fractions: 125000 ms
	 * gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes do not wrap at an hour, so
	 * 3900000 ms prints "65:00".
	 */
	public static String formatTime(long time){
	    
	    return String.format("%02d:%02d", 
	    		TimeUnit.MILLISECONDS.toMinutes(time),
	    		TimeUnit.MILLISECONDS.toSeconds(time) - 
	    		TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
	    ); 
	}

	/**
	 * While VideoView is playing, copies the position to the bar and start label and reposts
	 * itself. When playback is not running it shows the end time and stops, and a position exactly
	 * equal to duration resets the display to 00:00 instead.
	 */
	class ProgressUpdater implements Runnable{
		@Override
		public void run() {
			if (videoView.isPlaying())
			{
				int pos = videoView.getCurrentPosition();
				seekBar.setProgress(pos);
				startTimeView.setText(formatTime(pos) );
				if ( pos == duration)
				{
					seekBar.setProgress(0);					
					playButton.setBackgroundResource(R.drawable.play_button);
					startTimeView.setText("00:00");
					handler.removeCallbacks(progressRunnable);
				}
				else
				{
					// This self-repost keeps the loop alive; without it the bar would update once.
					handler.postDelayed(progressRunnable, 500);
				}
			}
			else
			{
				seekBar.setProgress(duration);
				startTimeView.setText(formatTime(duration));
				handler.removeCallbacks(progressRunnable);
			}
		}		
	}
	
	class PlayPauseClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			if ( playing)
			{
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setBackgroundResource(R.drawable.play_button);				
			}
			else
			{
				// Playback resumes from the seek bar's value, so a drag made while paused takes
				// effect here.
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				handler.postDelayed(progressRunnable, 500);
				// CompletionListener hides the view at the end, so it is shown again on each
				// start.
				videoView.setVisibility(View.VISIBLE);
				
				playButton.setBackgroundResource(R.drawable.pause_icon);
			}
			playing = !playing;
		}		
	}
	
	/**
	 * Path of the audio file, read from the "audiourl" extra in onCreate; delete, share and both
	 * set-as actions act on it.
	 */
	String filePath = "";

	/**
	 * Asks for confirmation; Cancel or dismissing does nothing. On Delete, the file and then its
	 * MediaStore row are removed and the activity closes.
	 */
	public void showDeleteDialog()
	{
		new AlertDialog.Builder(this)
	    .setTitle("Are you sure?")
	    .setMessage("Delete Ringtone")
	    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	File file = new File(filePath);
	        	// If the file is already gone nothing is deleted and the activity stays open.
	        	if(file.exists()){
	        		file.delete();
	        		try
	        		{
	        			Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
	        			Log.e("", "=====Enter ===="+mediaUri);
	        			
	        			// Removes the MediaStore row whose DATA column equals the deleted path;
	        			// the activity closes even if this call throws, as the file is gone.
	        			getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
	        		} catch (Exception e) {}
	        		finish();
	        		
	        	}
	        }
	     })
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            // do nothing
	        }
	     })
	    .setCancelable(true)
	    .show();
	}

	class BackClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	}
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call the
	 * completion listener.
	 */
	class ErrorListener implements OnErrorListener
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return true;
		}		
	}
	
	/**
	 * Runs once the file is loaded and sizes the seek bar to the duration, so bar progress and
	 * VideoView positions share one millisecond scale.
	 */
	class PreparedListener implements OnPreparedListener
	{
		@Override
		public void onPrepared(MediaPlayer player) 
		{
			duration = videoView.getDuration();			
			seekBar.setMax(duration);			
			startTimeView.setText("00:00");			
			endTimeView.setText(formatTime(duration));
		}
	}

	/**
	 * Returns the player to idle: view hidden, position and bar at 0, update loop cancelled, and
	 * playing cleared so the next click starts rather than pauses.
	 */
	class CompletionListener implements OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			videoView.setVisibility(View.GONE);
			playButton.setBackgroundResource(R.drawable.play_button);			
			videoView.seekTo(0);
			seekBar.setProgress(0);			
			startTimeView.setText("00:00");			
			handler.removeCallbacks(progressRunnable);
			playing = false;
		}		
	}
	
	class DeleteClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			showDeleteDialog();
		}
	}
	
	/**
	 * Offers the file's MediaStore content URI, not its path, through a chooser; any exception is
	 * swallowed.
	 */
	class ShareClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				findMediaUri(PlayerActivity.this, filePath); // set-as replaces the row, so its uri is looked up now
				Intent intent = new Intent(Intent.ACTION_SEND);
     			intent.setType("audio/*");
					
                intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                startActivity(Intent.createChooser(intent, "Share File"));
                
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Queries the external audio MediaStore for rows whose DATA equals path, highest _id first,
	 * and builds each row's URI by appending the value AudioIdReader.read returns.
	 */
	public void findMediaUri(Context context, String path)
	{		
		// Only rows whose DATA equals the path count.
		String []selectionArgs = { path } ;
		// With matching ids 12 and 9, the loop visits 12 then 9, so mediaUri ends on id 9.
		String sortOrder = " _id DESC";   
	    
	    String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
	    
	    // managedQuery hands the cursor to the activity to manage, so it is not closed here.
	    Cursor cur = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		        proj, MediaStore.Audio.Media.DATA+"=?" , selectionArgs, sortOrder);		
		
		int count = cur.getCount();
		Log.e("","count"+count);
		if (count > 0) {
			
			cur.moveToFirst();
			// the URI of the last matching row is the one kept
			for (int i = 0; i < count; i++) {

				Uri uri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						AudioIdReader.read(cur));
				
				Log.e("","=== uri ==="+uri);
				
				mediaUri = uri;
				cur.moveToNext();
			}

		}
		
	}
		
	/**
	 * Builds a MediaStore record (title, size, flags marking it as a ringtone only), replaces any
	 * row for the path with it, and sets the new row's URI as the system default ringtone.
	 * Failures inside the try are only logged.
	 */
	public void setAsDefaultRingtone(String path)
	{		
		// "/music/Bob.tone.mp3" gives "Bob.tone.mp3", then "Bob.tone" (cut at the last dot). A
		// name with no dot makes substring(0, -1) throw before the try block is reached.
		String name = path.substring(path.lastIndexOf("/") + 1);
		name = name.substring(0, name.lastIndexOf("."));

		ContentValues values = new ContentValues(); 
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
     
		values.put(MediaStore.Audio.AudioColumns.ARTIST, getResources().getString(R.string.app_name));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
	        
		try
		{
			Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(path);
			
			// Deleting first keeps one row per path; the insert gives a new id, so URIs saved
			// earlier for the file no longer match it.
			getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
	
			Uri uri = getApplicationContext().getContentResolver().insert(mediaUri, values);
			Log.e("","=====Enter ===="+uri);
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(getApplicationContext(), "Changed default ringtone", Toast.LENGTH_SHORT).show();
		} catch( Exception e )
		{
			Log.e( "", "Error" + e.getMessage() );
		}
	}
	
	/**
	 * Rebuilds the MediaStore row just as setAsDefaultRingtone does, then opens
	 * CreateContactListActivity with the new row's URI as a string in the "mp3Uri" extra instead
	 * of changing the default.
	 */
	public void assignToContact(String path)
	{
		String name = path.substring(path.lastIndexOf("/") + 1);
		name = name.substring(0, name.lastIndexOf("."));

		ContentValues values = new ContentValues(); 
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
     
		values.put(MediaStore.Audio.AudioColumns.ARTIST, getResources().getString(R.string.app_name));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
	        
		try
		{
			Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(path);
			
			getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
	
			// If insert returns null, newUri.toString() throws inside the inner try and only that
			// log line appears.
			Uri newUri = getApplicationContext().getContentResolver().insert(mediaUri, values);
			Log.e("","=====Enter ===="+newUri);
			try
			{
				Intent intent = new Intent(getApplicationContext(),CreateContactListActivity.class);
				intent.putExtra("mp3Uri", newUri.toString());
				startActivity(intent);
			} catch (Exception e) {
				Log.e("RintonrMaker", "Couldn't open Choose Contact window");
			}
	
		} catch( Exception e )
		{
			Log.e( "", "Error" + e.getMessage() );
		}
	}
	
	/**
	 * Item ids 0 and 1 must match the cases in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		LayoutInflater inflater = this.getLayoutInflater();
		View titleView = inflater.inflate(R.layout.popup_title, null);
			
		TextView txtTitle = (TextView) titleView.findViewById(R.id.txt_display_title);
		txtTitle.setText("Set As Ringtone");
		
		menu.setHeaderView(titleView);
		
	
		menu.add(0, 0, 0, "Set as Default Ringtone");
		menu.add(0, 1, 0, "Assign to Contact");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			setAsDefaultRingtone(filePath);
			return true;
		case 1:
			assignToContact(filePath);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Opens the menu on a plain tap; openContextMenu only works because onCreate registers
	 * setAsButton for it.
	 */
	class ContextMenuClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			openContextMenu(v);
		}
	}
	
	/**
	 * Views are found before their listeners are set, and filePath is read before setVideoPath and
	 * findMediaUri use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ringtone_player);
		
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener());
		
		playButton = (ImageButton)findViewById(R.id.btnPlayVideo);
		
		filePath = getIntent().getStringExtra("audiourl");
		
		fileNameView = (TextView) findViewById(R.id.txt_file);
		try
		{
			File file = new File(filePath);
			// "ring.tone.mp3" shows as "ring" (split at the first dot). A null path throws in File
			// and is caught, leaving the label unchanged.
			String fileName = file.getName().split("\\.")[0];
			fileNameView.setText(fileName);
		} catch( Exception e ) {}
		
		seekBar = (SeekBar)findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		
		startTimeView = (TextView)findViewById(R.id.tvStartVideo);
		endTimeView = (TextView)findViewById(R.id.tvEndVideo);
		videoView = (VideoView)findViewById(R.id.vvScreen);
		videoView.setVideoPath(filePath);
		
		playButton.setOnClickListener(playPauseListener);
		videoView.setOnErrorListener(new ErrorListener());
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());
		
		deleteButton = (ImageButton)findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new DeleteClickListener());
		
		shareButton = (ImageButton)findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new ShareClickListener());
		
		setAsButton = (Button)findViewById(R.id.btnsetas);
		setAsButton.setOnClickListener(new ContextMenuClickListener());
		
		registerForContextMenu(setAsButton);
		
		// Initial lookup so sharing has a URI before any set-as action runs.
		findMediaUri(this, filePath);
				
		AdView adView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();	    
	    adView.loadAd(adRequest);
	}
	
	/**
	 * Left empty: the bar only seeks once the finger lifts, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The label is set here because the update loop is not running while paused.
		int progress = seekBar.getProgress();
		videoView.seekTo(progress);
		startTimeView.setText(formatTime(progress));
	}

}
