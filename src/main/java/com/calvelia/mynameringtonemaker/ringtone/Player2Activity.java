/*
 * Plays one audio file, whose path comes from the launching intent's "audiourl" extra, through a
 * VideoView, and lets the user share it, delete it, make it the default ringtone or pass it to a
 * contact picker. The play button toggles the shared playing flag. It also starts or stops a
 * Handler loop that copies the playback position into the seek bar and start-time label every 500
 * ms. The prepared and completion callbacks set and reset those same views, and the seek bar
 * counts in milliseconds once the player is prepared. Both set-as actions replace the file's
 * MediaStore row and use the uri of the newly inserted row.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calvelia.mynameringtonemaker.ringtone.util.AudioIdReader;
import com.calvelia.wordtopdfconverter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class Player2Activity extends Activity implements
		SeekBar.OnSeekBarChangeListener {

	ImageButton backButton, deleteButton, shareButton, playButton;
	/**
	 * Length of the loaded file in milliseconds, 0 until onPrepared runs; it is both the seek bar
	 * maximum and the end value the progress loop compares against.
	 */
	int durationMs = 0;
	Handler handler = new Handler();
	SeekBar seekBar;
	VideoView videoView;
	/**
	 * True between a tap that starts playback and the next pause tap or completion; the play
	 * button reads it to pick pause or start.
	 */
	boolean playing = false;
	String filePath = "";
	View.OnClickListener playPauseListener = new PlayPauseClickListener();
	Runnable progressRunnable = new ProgressRunnable();
	TextView fileNameView;
	/**
	 * MediaStore uri of the file's row, null until findAudioUri finds a match; the share intent
	 * sends it as the stream.
	 */
	Uri audioUri;
	TextView startTimeView, endTimeView;

	/**
	 * Splits milliseconds into whole minutes and leftover seconds, e.g. 125000 ms gives 2 minutes
	 * and 125 - 120 = 5 seconds, so "02:05"; minutes are not capped at 59, so a length past 99
	 * minutes prints three digits.
	 */
	public static String formatDuration(long millis) {
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

	public class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	public class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				findAudioUri(Player2Activity.this, filePath); // set-as replaces the row, so its uri is looked up now
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
				intent.putExtra(Intent.EXTRA_STREAM, audioUri);
				startActivity(Intent.createChooser(intent, "Share File"));
			} catch (Exception e) {
			}
		}
	}

	public class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDeleteDialog();
		}
	}

	public void showDeleteDialog() {
		new AlertDialog.Builder(Player2Activity.this)
				.setTitle("Are you sure?")
				.setMessage("Delete Ringtone")
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Nothing happens when the file is already missing: the dialog
								// closes and the screen stays open.
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
									try {
										// After the file is removed, the matching MediaStore row
										// is deleted by exact path so the system stops listing it.
										Uri uri = MediaStore.Audio.Media
												.getContentUriForPath(filePath);
										Log.e("", "=====Enter ====" + uri);
										getContentResolver().delete(
												uri,
												MediaStore.MediaColumns.DATA
														+ "=?",
												new String[] { filePath });
									} catch (Exception e) {

									}
									// The file is gone, so the screen closes even if the MediaStore
									// delete throws.
									finish();

								}

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// do nothing
							}
						}).setCancelable(true).show();
	}

	/**
	 * Returning true tells MediaPlayer the error was handled, so the completion listener is not
	 * called after a playback error.
	 */
	class ErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			return true;
		}
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			durationMs = videoView.getDuration();
			// Because the maximum is the length in milliseconds, seek bar progress equals a
			// playback position and can be passed straight to seekTo.
			seekBar.setMax(durationMs);
			startTimeView.setText("00:00");
			endTimeView.setText(formatDuration(durationMs));
		}
	}

	class CompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			videoView.setVisibility(View.GONE);
			playButton.setBackgroundResource(R.drawable.play_button);
			// Rewinding and zeroing the seek bar make the next play tap start from the beginning,
			// since play seeks to the bar's progress.
			videoView.seekTo(0);
			seekBar.setProgress(0);
			startTimeView.setText("00:00");
			handler.removeCallbacks(progressRunnable);
			playing = false;
		}
	}

	/**
	 * Reschedules itself every 500 ms while the view is playing; an exact match with durationMs or
	 * a stopped player ends the loop. In the stopped case the bar and label are pinned to the full
	 * length.
	 */
	public class ProgressRunnable implements Runnable {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				int pos = videoView.getCurrentPosition();
				seekBar.setProgress(pos);
				startTimeView.setText(formatDuration(pos));
				if (pos == durationMs) {
					seekBar.setProgress(0);
					playButton.setBackgroundResource(R.drawable.play_button);
					startTimeView.setText("00:00");
					handler.removeCallbacks(progressRunnable);
				} else {
					handler.postDelayed(this, 500);
				}
			} else {
				seekBar.setProgress(durationMs);
				startTimeView.setText(formatDuration(durationMs));
				handler.removeCallbacks(progressRunnable);
			}
		}
	}

	class PlayPauseClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (playing) {
				videoView.pause();
				handler.removeCallbacks(progressRunnable);
				playButton.setBackgroundResource(R.drawable.play_button);
			} else {
				// Starting from the seek bar's progress means a drag made while paused, or the
				// reset to 0 after completion, decides where playback resumes.
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				handler.postDelayed(progressRunnable, 500);
				videoView.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.pause_icon);
			}
			// The flag flips after either branch, so it always describes the state the tap just
			// produced.
			playing = !playing;
		}
	}

	/**
	 * Left empty so a drag does not seek on every step; the actual seek waits for
	 * onStopTrackingTouch.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Seeks only when the user lets go of the thumb, and the label shows the released position
		// in mm:ss.
		videoView.seekTo(progress);
		startTimeView.setText(formatDuration(progress));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ringtone_player);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener());
		playButton = (ImageButton) findViewById(R.id.btnPlayVideo);
		filePath = getIntent().getStringExtra("audiourl");
		fileNameView = (TextView) findViewById(R.id.txt_file);
		try {
			// Shows the file name up to its first dot, e.g. "John.Smith.mp3" shows "John"; a null
			// path throws here and the label is left unchanged.
			fileNameView.setText((new File(filePath).getName().split("\\."))[0]);
		} catch (Exception e) {
		}
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		startTimeView = (TextView) findViewById(R.id.tvStartVideo);
		endTimeView = (TextView) findViewById(R.id.tvEndVideo);
		videoView = (VideoView) findViewById(R.id.vvScreen);
		// The VideoView prepares the file by itself after this call, and onPrepared then sets the
		// seek range and end-time label.
		videoView.setVideoPath(filePath);
		playButton.setOnClickListener(playPauseListener);
		videoView.setOnErrorListener(new ErrorListener());
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new DeleteClickListener());
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new ShareClickListener());
		setAsButton = (Button) findViewById(R.id.btnsetas);
		// A tap opens the same context menu that registerForContextMenu attaches to a long press.
		setAsButton.setOnClickListener(new ContextMenuClickListener());
		registerForContextMenu(setAsButton);
		// Looks up the row uri early so sharing has one even before any set-as action.
		findAudioUri(this, filePath);
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

	}

	class ContextMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Player2Activity.this.openContextMenu(v);
		}
	}

	Button setAsButton;

	/**
	 * Finds the MediaStore row for the file by its exact path, newest ID first. The loop
	 * overwrites audioUri for every row, so it ends with the last row read, the lowest matching
	 * ID. It stays null when nothing matches.
	 */
	public void findAudioUri(Context context, String filePath) {
		Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID };
		String sortOrder = MediaStore.Audio.Media._ID + " DESC";
		String whereClause = MediaStore.Audio.Media.DATA + "=?";
		String[] whereArgs = { filePath };
		// managedQuery ties the cursor to this activity's lifecycle, so the method does not close
		// it.
		Cursor cursor = managedQuery(mediaUri, projection, whereClause,
				whereArgs, sortOrder);
		int count = cursor.getCount();
		Log.e("", "count" + count);
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				// The string read from the current row is appended to the external audio uri as
				// its final path segment.
				String mediaId = AudioIdReader.read(cursor);
				Uri uriforfile = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
				Log.e("", "=== uri ===" + uriforfile);
				audioUri = uriforfile;
				cursor.moveToNext();
			}
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		LayoutInflater li = getLayoutInflater();
		View header = li.inflate(R.layout.popup_title, null);
		TextView txt_display_title = (TextView) header
				.findViewById(R.id.txt_display_title);
		txt_display_title.setText("Set As Ringtone");
		menu.setHeaderView(header);
		// The item ids 0 and 1 are the cases matched in onContextItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, "Set as Default Ringtone");
		menu.add(Menu.NONE, 1, Menu.NONE, "Assign to Contact");
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			setAsDefaultRingtone(filePath);
			return true;
		}
		case 1: {
			assignToContact(filePath);
			return true;
		}
		}
		return super.onContextItemSelected(item);
	}

	public void setAsDefaultRingtone(String path) {
		// Title is the text between the last slash and the last dot, e.g.
		// "/sdcard/Ringtones/John.mp3" gives "John". The file name needs a dot after the last
		// slash, or substring throws before the try.
		String title = path.substring(
				path.lastIndexOf("/") + 1,
				path.lastIndexOf("."));

		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA, path);
		content.put(MediaStore.MediaColumns.TITLE, title);
		content.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		content.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
		content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			// Any existing row with this path is deleted first, so the insert creates one fresh
			// row marked as a ringtone rather than adding a duplicate.
			getContentResolver().delete(
					uri,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { path });
			Uri newUri = getApplicationContext().getContentResolver().insert(
					uri, content);
			Log.e("","=====Enter ===="+newUri);
			// The new row's uri becomes the phone's default ringtone; if any step throws, the
			// error is only logged and no toast is shown.
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
					RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(getApplicationContext(), "Changed default ringtone",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("","Error"+e.getMessage());
		}

	}

	public void assignToContact(String path) {
		// Uses the same title rule as setAsDefaultRingtone, so the file name likewise needs a dot
		// after the last slash.
		String title = path.substring(
				path.lastIndexOf("/") + 1,
				path.lastIndexOf("."));

		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA, path);
		content.put(MediaStore.MediaColumns.TITLE, title);
		content.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		content.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
		content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			// Uses the same delete-then-insert step as setAsDefaultRingtone, so the contact screen
			// receives the uri of the fresh row.
			getContentResolver().delete(
					uri,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { path });
			Uri newUri = getApplicationContext().getContentResolver().insert(
					uri, content);
			Log.e("","=====Enter ===="+newUri);
			try {
				Intent contactListIntent = new Intent(
						getApplicationContext(),
						CreateContactListActivity.class);
				// If the insert returned null, this call throws, and the inner catch logs it
				// without opening the contact list.
				contactListIntent.putExtra("mp3Uri", newUri.toString());
				startActivity(contactListIntent);
			} catch (Exception e) {
				Log.e("RintonrMaker", "Couldn't open Choose Contact window");
			}
		} catch (Exception e) {
			Log.e("", "Error" + e.getMessage());
		}
	}
}
