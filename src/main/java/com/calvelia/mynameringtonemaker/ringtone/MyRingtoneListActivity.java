/*
 * Lists the audio files whose stored path contains "NameRingtone", newest first, and lets the user
 * play, delete, share, rename, set as the default ringtone or assign each one to a contact. One
 * MediaStore cursor is shared by the adapter and every row action. Each action reads the row the
 * cursor currently points at, so the cursor must be moved to the chosen row before the action
 * runs: getItem, onContextItemSelected and DeleteOkListener each do this. Renaming moves the file
 * on disk, inserts a fresh MediaStore row for the new path and removes the row for the old one.
 * Item clicks may show an interstitial ad first, and playback starts when it closes.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelia.mynameringtonemaker.ringtone.util.AudioIdReader;
import com.calvelia.wordtopdfconverter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MyRingtoneListActivity extends Activity {
    TextView titleView;
    ImageButton backButton;
    ListView listView;
    SimpleCursorAdapter adapter;
    /**
     * The same object the adapter returns from getCursor(). Its current position is the row that
     * every action works on.
     */
    Cursor cursor;
    /**
     * Set by findMediaUriByPath and read by shareRingtone right after. It keeps its old value when
     * no row matches the path.
     */
    Uri mediaUri;
    /**
     * Stores the clicked row so onAdClosed can start playback after the ad, since the listener has
     * no other way to know it.
     */
    private int selectedPosition;
    private InterstitialAd interstitialAd;
    /**
     * Binds the row_icon view. The ringtone drawable is applied when either IS_RINGTONE or
     * IS_MUSIC is nonzero; otherwise the image is left as it was.
     */
    private void setRingtoneIcon(ImageView iconView, Cursor cursor) {
        int isRingtone = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
        int isMusic = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
        if (isRingtone!=0|| isMusic!=0){
            iconView.setImageResource(R.drawable.ringtone_icon);
        }
    }
    /**
     * Builds a non-cancelable alert. Its OK button finishes the whole activity. show() returns at
     * once, so the caller's remaining steps still run.
     */
    private void showError(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", new ExitOnOkListener())
                .setCancelable(false)
                .show();
    }
    /**
     * Hands the current row's content URI, as a string in the "mp3Uri" extra, to the contact list
     * screen. Any failure is only logged, and true is returned in every case so the menu treats
     * the item as handled.
     */
    private boolean assignToContact(MenuItem item){
        try {
            Intent contactListIntent =new Intent(getApplicationContext(), CreateContactListActivity.class);
            contactListIntent.putExtra("mp3Uri", currentRingtoneUri().toString());
            startActivity(contactListIntent);
        } catch (Exception e) {
            Log.e("RintonrMaker","Couldn't open Choose Contact window");
        }
        return true;
    }
    /**
     * LIKE with wildcards on both sides matches any DATA path containing "NameRingtone" anywhere,
     * not only one folder. Rows come back sorted by DATE_ADDED descending, so the newest file is
     * row 0.
     */
    private Cursor queryRingtones() {
        String filterString=MediaStore.Audio.Media.DATA + " like ? ";
        String[] optionArray= {"%NameRingtone%"};
        Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columnsToReturn = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_MUSIC,
        };
        ContentResolver resolver = getContentResolver();
        return resolver.query(mediaUri,
                columnsToReturn,
                filterString,optionArray,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
    /**
     * Reads path and title from the cursor's current row, so onContextItemSelected must have
     * positioned it first.
     */
    private void showRenameDialog(){
        Cursor cursor = adapter.getCursor();
        String path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        String title=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        Log.e("", "File Path :" + path);
        Log.e("", "File name :" + title);
        RenameDialog renameDialog = new RenameDialog(this,getResources(),title,path);
        renameDialog.show();
    }
    /**
     * Acts only when the current row has IS_RINGTONE set; any other row does nothing and shows no
     * message.
     */
    private void setAsDefaultRingtone() {
        Cursor cursor = adapter.getCursor();
        int isRingtone = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
        if (isRingtone!=0) {
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
                    RingtoneManager.TYPE_RINGTONE, currentRingtoneUri());
            Toast.makeText(getApplicationContext(), "Changed default ringtone",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The Delete listener is constructed here, at dialog build time. Its field therefore captures
     * the cursor position as it is now, before any redraw can move it.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("Delete Ringtone")
                .setMessage("Are you sure?")
                .setPositiveButton("Delete", new DeleteOkListener())
                .setNegativeButton("Cancel", new NoOpListener())
                .setCancelable(true)
                .show();
    }
    /**
     * Both the DATA path and the content URI are read from the cursor before requery. After
     * requery the rows shift, and the position would no longer name the same file.
     */
    private void deleteRingtone() {
        Cursor cursor = adapter.getCursor();
            String filepath=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            boolean isdeleted =new File(filepath).delete();
		// A failed file delete still lets the MediaStore row be removed below, because showError
		// does not block. The activity then closes when the user presses OK.
		if (!isdeleted){
		            showError("Unable to delete file");
                    }
        getContentResolver().delete(
                currentRingtoneUri(), null, null);
        // Refreshes the managed cursor so the deleted row disappears. notifyDataSetChanged then
        // makes the list redraw with the new row count.
        this.cursor.requery();
        adapter.notifyDataSetChanged();
    }
    /**
     * Builds the content URI from the _ID of the current row: for example, id 42 gives
     * EXTERNAL_CONTENT_URI with "/42" appended.
     */
    private Uri currentRingtoneUri() {
        Cursor c = adapter.getCursor();
        long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
    public void shareRingtone(){
        Cursor c = adapter.getCursor();
        String path=c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        Log.e("", "File Path :" + path);
        try {
            findMediaUriByPath(MyRingtoneListActivity.this, path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        }catch (Exception e){}
    }
    /**
     * Opens PlayerActivity with the row's file path in the "audiourl" extra. Any exception is
     * swallowed, so a bad position starts nothing.
     */
    public void playPosition(int position){
        try{
            // getItem moves the shared adapter cursor to this position.
            Cursor c= (Cursor) adapter.getItem(position);
            String data = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            Log.e("", "Position" +position);
            Log.e("", "Path" +data);
            Intent playerIntent = new Intent(MyRingtoneListActivity.this, PlayerActivity.class);
            playerIntent.putExtra("audiourl", data);
            startActivity(playerIntent);

        }catch (Exception e){}

    }
    /**
     * Only rows whose DATA equals the path match.
     */
    public void findMediaUriByPath(Context context, String path) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID };
        String selection = MediaStore.Audio.Media.DATA + "=?";
        // managedQuery ties this cursor to the activity lifecycle. Rows are sorted by _id
        // descending, so the loop ends on the lowest id.
        Cursor mediaCursor = this.managedQuery(uri, projection,
                selection, new String[] { path }, //values
                " _id DESC");
        int count = mediaCursor.getCount();
        if (count > 0) {
            mediaCursor.moveToFirst();
            // every matching row is visited, so the last one decides mediaUri
            for (int i = 0; i < count; i++) {
                // Each pass appends the segment that AudioIdReader.read yields for the current row
                // and overwrites the field.
                mediaUri = Uri
                        .withAppendedPath(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                AudioIdReader.read(mediaCursor));
                mediaCursor.moveToNext();
            }
        }

    }
    /**
     * Makes the title from the file name without its extension. For "/x/NameRingtone/Hello.mp3",
     * fullName is "Hello.mp3" and name is "Hello". A name with no dot makes lastIndexOf return -1,
     * and substring throws.
     */
    public void registerRingtone(String path){
        String fullName=path.substring(path.lastIndexOf("/")+1);
        String name =fullName.substring(0,fullName.lastIndexOf("."));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA,path);
        values.put(MediaStore.MediaColumns.TITLE,name);
        values.put(MediaStore.MediaColumns.SIZE,new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE,"audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST,getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE,true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION,false);
        values.put(MediaStore.Audio.Media.IS_ALARM,false);
        values.put(MediaStore.Audio.Media.IS_MUSIC,false);
        // The content URI is chosen from the path, so internal and external storage paths each go
        // to their own table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Log.e("", "=====Enter ===="+uri);
        // Removing any existing row with the same DATA before inserting keeps the path from being
        // registered twice.
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        getApplicationContext().getContentResolver().insert(uri, values);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A requery while the menu is open redraws the rows and moves the shared cursor, so it is
        // moved back to the pressed row.
        adapter.getCursor().moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        // Ids match those added in onCreateContextMenu: 5 delete, 8 share, 9 rename, 6 default
        // ringtone, 7 contact. Unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case 4:
                Cursor cursor = adapter.getCursor();
                Log.e("", "File Path" +cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                Log.e("", "artist" +cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));

                return true;
            case 5:
                // Only opens the confirmation dialog; the delete itself runs from
                // DeleteOkListener.
                confirmDelete();
                return true;
            case 6:
                setAsDefaultRingtone();
                return true;
            case 7:
                assignToContact(item);
                return true;
            case 8:
                shareRingtone();
                return true;
            case 9:
                showRenameDialog();
                Log.e("","Click Here  Rename::");
                return true;
        }
        return super.onContextItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ringtonelist);
        listView=(ListView)findViewById(R.id.listview);
        backButton =(ImageButton)findViewById(R.id.btn_back);
        titleView =(TextView) findViewById(R.id.toolbar_title);
        titleView.setTextSize(19);
        backButton.setOnClickListener(new BackClickListener());
        // startManagingCursor lets the activity deactivate and requery this cursor across its own
        // stop and restart.
        cursor = queryRingtones();
        Log.e("","count "+cursor.getCount());
        startManagingCursor(cursor);

        // SimpleCursorAdapter binds the to-array in order. The three columns mapped to row_title
        // each overwrite the text, so the title column, bound last, is what shows. Both _ID
        // entries exist only to route row_icon and row_options_button into RowViewBinder.
        adapter = new SimpleCursorAdapter(getApplicationContext(),
                R.layout.row_select_audio,
                cursor,
                new String[] {
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media._ID
                },
                new int[] {
                        R.id.row_title,
                        R.id.row_title,
                        R.id.row_title,
                        R.id.row_icon,
                        R.id.row_options_button }
        ){

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Alternates row backgrounds: positions 0, 2, 4 get the striped drawable, odd
                // positions white. Recycled views are reset on every bind.
                v.setBackgroundResource(position % 2 == 0 ? R.drawable.list_patti_2
                        : android.R.color.white);
                return v;
            }
        };

        listView.setDivider(null);

        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new ItemClickListener());
        // The binder is installed after setAdapter; rows bound from then on go through
        // RowViewBinder.
        adapter.setViewBinder(new RowViewBinder());

        // Registering the list lets both long-press and the per-row options button open the
        // context menu.
        registerForContextMenu(listView);

    //Admob
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial1));

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
        // Closing the interstitial plays the row saved in selectedPosition, then loads a fresh ad
        // so the next click can show one.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                playPosition(selectedPosition);
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(interstitialRequest);
            }
        });
    }
    /**
     * Returning true tells the adapter the view is fully handled. False leaves row_title to the
     * default text binding.
     */
    class RowViewBinder implements SimpleCursorAdapter.ViewBinder {
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            if (view.getId() == R.id.row_options_button) {
                // Each bind attaches a new listener. The button only opens the context menu, and
                // the menu's position info comes from the list.
                view.setOnClickListener(new OptionsButtonListener());
                return true;
            } else if (view.getId() == R.id.row_icon) {
                ImageView iconView = (ImageView) view;
                setRingtoneIcon(iconView, cursor);
                return true;
            }
            return false;
        }
        class OptionsButtonListener implements View.OnClickListener {
            public void onClick(View v) {
                Log.e("","==Click on open view");
                openContextMenu(v);
            }
        }
    }
    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }
    /**
     * With an ad ready, playback waits for onAdClosed; otherwise the row plays at once.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Log.e("", "position "+position);
            selectedPosition=position;
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                playPosition(position);
            }
        }
    }
    /**
     * Builds the menu header from the title at the cursor's current position. Delete, share and
     * rename are always offered; the default-ringtone and contact items appear only when
     * IS_RINGTONE is nonzero.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        Cursor cursor = adapter.getCursor();
        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        View dialogTitle = getLayoutInflater().inflate(R.layout.popup_title, null);
        TextView  nameView = (TextView) dialogTitle.findViewById(R.id.txt_display_title);
        nameView.setText(title);
        menu.setHeaderView(dialogTitle);
        menu.add(0, 5, 0,"Delete");
        menu.add(0, 8, 0,"Share");
        menu.add(0, 9, 0,"Rename");
        int isRingtone = cursor.getInt(
                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
        if (isRingtone!=0) {
            menu.add(0, 6, 0,"Set as Default Ringtone");
            menu.add(0, 7, 0,"Assign to Contact");
        }
    }

    class DeleteOkListener implements DialogInterface.OnClickListener {
        /**
         * Initialised when confirmDelete constructs the listener, so it holds the row chosen in
         * the menu.
         */
        final int position = adapter.getCursor().getPosition();
        public void onClick(DialogInterface dialog, int which) {
            // Restores that row before deleting, because redraws while the dialog was open may
            // have moved the shared cursor.
            adapter.getCursor().moveToPosition(position);
            deleteRingtone();
        }
    }
    /**
     * Takes the current title and full path. Saving moves the file into the NameRingtone folder on
     * external storage under the new name, keeping the old extension.
     */
    public class RenameDialog extends Dialog{
        EditText fileNameEdit;
        String filePath;
        public RenameDialog(Context context,Resources resources,String filename,String path) {
            super(context);
            filePath =path;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.file_rename);
            TextView titleText=(TextView) findViewById(R.id.txt_display_title);
            titleText.setText("Rename :");
            fileNameEdit = (EditText) findViewById(R.id.filename);
            fileNameEdit.setText(filename);
            fileNameEdit.setOnFocusChangeListener(new SelectAllFocusListener());
            Button saveButton = (Button) findViewById(R.id.save);
            // saveListener and cancelListener are field initialisers, so they are already set when
            // this constructor body runs after super().
            saveButton.setOnClickListener(saveListener);
            Button cancelButton = (Button) findViewById(R.id.cancel);
            cancelButton.setOnClickListener(cancelListener);
        }

       private View.OnClickListener cancelListener = new CancelClickListener();
        class CancelClickListener implements View.OnClickListener {
            public void onClick(View v) {

                dismiss();
            }
        }
        class SelectAllFocusListener implements View.OnFocusChangeListener {
            /**
             * selectAll runs on both gaining and losing focus; select-all-on-focus is only
             * switched on when focus arrives.
             */
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setSelectAllOnFocus(true);
                }
                ((EditText) v).selectAll();
            }
        }

        private View.OnClickListener saveListener =new SaveClickListener();
         class SaveClickListener implements View.OnClickListener {
            public void onClick(View v) {
				Log.e("", "Top file name " + fileNameEdit.getText().toString());
                if (fileNameEdit.getText().toString().trim().isEmpty()) {
					Log.e("", "==Select 1");
                    new AlertDialog.Builder(MyRingtoneListActivity.this)
                            .setMessage("Enter File name !")
                            .setPositiveButton("OK", new EmptyNameOkListener())
                            .setCancelable(false)
                            .show();
                } else {
					Log.e("", "==Select 2");
					Log.e("", "File name :" +filePath);
                    // The extension is the text after the last dot in the whole path. For
                    // "/s/NameRingtone/Old.mp3" and input "New", the destination is
                    // "<external>/NameRingtone/New.mp3".
                    String pathParts[] =filePath.split("\\.");
                    File dir = new File(Environment.getExternalStorageDirectory() + "/NameRingtone");
                    String destinationPath = dir + "/" + fileNameEdit.getText().toString() + "." + pathParts[pathParts.length - 1];
                    File existfile = new File(filePath);
                    File newfile = new File(destinationPath);
                    // An existing destination is never overwritten; the user sees an alert
                    // instead. A failed renameTo shows nothing.
                    if (!newfile.exists()) {
                        if (existfile.renameTo(newfile)) {
                            // Order matters: the new path is registered first, then the media
                            // scanner is asked to scan it, and only then is the old path's row
                            // deleted.
                            registerRingtone(destinationPath);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File file = new File(destinationPath);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            MyRingtoneListActivity.this.sendBroadcast(mediaScanIntent);
                            getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(filePath), MediaStore.MediaColumns.DATA + "=?", new String[] { filePath });
                        }
                    } else {
                        new AlertDialog.Builder(MyRingtoneListActivity.this)
                                .setMessage(" File name Already Exists !")
                                .setPositiveButton("OK", new ExistsOkListener())
                                .setCancelable(false)
                                .show();
                    }

                }
                // Runs on every branch, so the rename dialog closes even while an alert is on
                // screen.
                dismiss();
            }

            class ExistsOkListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }

            class EmptyNameOkListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        }

          }

    class NoOpListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }
    /**
     * Used by showError, so pressing OK on any error closes this list screen.
     */
    class ExitOnOkListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            MyRingtoneListActivity.this.finish();
        }
    }

}
