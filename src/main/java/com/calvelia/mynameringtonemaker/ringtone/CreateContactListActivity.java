/*
 * Shows every contact, sorted by display name, and gives the tapped one the ringtone uri received
 * in the "mp3Uri" extra, then closes. onCreate queries the contacts into the shared cursor field,
 * which backs a SimpleCursorAdapter. ContactClickListener reads that same cursor at the tapped
 * position for the name shown in the toast. It then writes CUSTOM_RINGTONE on the contact whose
 * _id the adapter passes as the item id.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelia.wordtopdfconverter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Lists the phone's contacts; the one tapped gets the ringtone passed in "mp3Uri". */
public class CreateContactListActivity extends Activity {
    /**
     * Null when the intent has no "mp3Uri" extra; a tap then writes a null ringtone to the chosen
     * contact.
     */
    String mp3Uri;
    /**
     * Shared by the adapter and the click listener, so list positions and cursor rows match.
     * managedQuery lets the activity deactivate, requery and close it with its own lifecycle.
     */
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contactlist);
        mp3Uri = getIntent().getStringExtra("mp3Uri");

        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Select Contact");
        titleView.setTextSize(19);
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BackClickListener());

        // _ID must be in the projection because SimpleCursorAdapter needs a column named _id. It
        // also supplies the id passed to onItemClick. With no selection all contacts come back,
        // and the sort puts "Ann" at position 0 and "Bob" at 1.
        cursor = managedQuery(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }));
        listView.setOnItemClickListener(new ContactClickListener());

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    class ContactClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no header rows, so the list position is the cursor position; the name
            // read here only feeds the toast.
            cursor.moveToPosition(position);
            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mp3Uri);
            // The uri names one contact, e.g. id 2 gives the Contacts uri ending in "/2". With no
            // selection the update changes only that row.
            getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                    values, null, null);
            Toast.makeText(getApplicationContext(), "Ringtone set for " + name, Toast.LENGTH_SHORT).show();
            // Closing returns the user to the screen that opened the picker.
            finish();
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }
}
