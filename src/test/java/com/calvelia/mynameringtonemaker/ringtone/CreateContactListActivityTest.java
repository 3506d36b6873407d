/*
 * Runs the contact picker against the contacts provider that RunApp registers. Two contacts are
 * added and the picker is started with an mp3Uri extra. The test taps the second row, then reads
 * custom_ringtone back for each name.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import com.calvelia.wordtopdfconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.RunApp;

@RunWith(RobolectricTestRunner.class)
public class CreateContactListActivityTest {

    @Test
    public void tappingAContactGivesItTheRingtoneAndCloses() {
        // Must come first: the contacts inserted next and the picker's query both go through the
        // provider registered here.
        RunApp.install();
        RunApp.addContact("Ann");
        RunApp.addContact("Bob");
        String mp3Uri = "content://media/external/audio/media/7";
        CreateContactListActivity picker = Robolectric.buildActivity(CreateContactListActivity.class,
                new Intent().putExtra("mp3Uri", mp3Uri)).setup().get();

        ListView list = (ListView) picker.findViewById(R.id.listview);
        // Position 1 is Bob because the picker sorts by display name. The id passed is Bob's _id,
        // which the picker puts into its update uri.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        assertEquals(mp3Uri, ringtoneOf("Bob"));
        // Ann's row is untouched because the update is limited to the uri of Bob's id.
        assertNull(ringtoneOf("Ann"));
        assertTrue(picker.isFinishing());
    }

    /**
     * Returns custom_ringtone of the first contact with that display name.
     */
    static String ringtoneOf(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts.CUSTOM_RINGTONE }, Contacts.DISPLAY_NAME + "=?", new String[] { name }, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
