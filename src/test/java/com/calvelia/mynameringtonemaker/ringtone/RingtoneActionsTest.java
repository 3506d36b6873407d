/*
 * Tests the ringtone list's context-menu actions against real files and media rows. Judged by each
 * test's asserts, the items are delete 5, set as default 6, assign to contact 7, share 8 and
 * rename 9. Every action runs in one order: long-press a row, idle the looper, choose the item by
 * id, idle again. The static helpers here are shared with PlayerActionsTest. The ringtone helper
 * also flags each file's row as a ringtone after indexing.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelia.wordtopdfconverter.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.RunApp;

/** The list's menu actions on a list of two ringtones, Bob (newest, row 0) and Ann (row 1).
 * The actions are taken on row 0, while the last row the list drew is row 1. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneActionsTest {
    File ann;
    File bob;
    MyRingtoneListActivity screen;
    ListView list;

    @Before
    public void listOfTwo() throws Exception {
        RunApp.install();
        // Bob gets the larger date_added (200 against 100), so it is newest and drawn as row 0.
        ann = ringtone("Ann", 100);
        bob = ringtone("Bob", 200);
        // Built after both files are indexed, so the screen's first query already sees them.
        screen = Robolectric.buildActivity(MyRingtoneListActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.listview);
    }

    /** A file indexed by the scanner and marked as a ringtone, as the app's own rows are. */
    static File ringtone(String name, long dateAdded) throws Exception {
        File file = RingtoneListTest.ringtone(name, dateAdded);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        // The selection on the file's path limits the update to the row that RunApp.index inserted
        // for this file.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values, MediaStore.Audio.Media.DATA + "=?", new String[] { file.getPath() });
        return file;
    }

    /** The media uri of the row for this file, or null when there is none. */
    static Uri uriOf(File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=?", new String[] { file.getPath() }, null)) {
            // Example: a row with _id 2 gives EXTERNAL_CONTENT_URI with "/2" appended. With no
            // row, moveToFirst is false and null comes back.
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
        }
    }

    static void idle() {
        // Runs everything posted to the main looper, such as dialog showing or list requeries,
        // before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and chooses the menu item. */
    void menu(int row, int item) {
        // getChildAt takes a drawn-child index. It equals the adapter position here because every
        // row fits and the list is unscrolled.
        list.getChildAt(row).performLongClick();
        idle();
        screen.getWindow().performContextMenuIdentifierAction(item, 0);
        idle();
    }

    static Uri sharedStream(Activity activity) {
        // Takes and removes the next recorded start, so two shares need two calls. The start is
        // expected to be a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static String defaultRingtone() {
        // Null while no default ringtone has been set.
        return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE);
    }

    static String latestAlertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reads the alert's message view by android.R.id.message.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deleteRemovesThatRowsFileAndMediaRow() {
        menu(0, 5);
        confirm();
        assertFalse(bob.exists());
        assertNull(uriOf(bob));
        assertTrue(ann.exists());
        // After the delete the list holds one row and Ann moves up to row 0.
        assertEquals(1, list.getCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
    }

    @Test
    public void deleteOfAMissingFileSaysSo() {
        // The file goes but its media row stays, so the app's delete finds no file to remove.
        bob.delete();
        menu(0, 5);
        confirm();
        assertEquals("Unable to delete file", latestAlertMessage());
    }

    @Test
    public void shareSendsThatRowsUriFromTheMenuAndTheOptionsButton() {
        menu(0, 8);
        assertEquals(uriOf(bob), sharedStream(screen));

        // Row 1's options button opens the same menu for Ann's row; item 8 then shares Ann's uri.
        list.getChildAt(1).findViewById(R.id.row_options_button).performClick();
        idle();
        screen.getWindow().performContextMenuIdentifierAction(8, 0);
        assertEquals(uriOf(ann), sharedStream(screen));
    }

    /** The scanner indexes new files, older than these two, while the menu and then the delete
     * question are open; the list is requeried and draws its rows again. */
    @Test
    public void menuAndDeleteActOnThePressedRowWhenTheListChangesMeanwhile() throws Exception {
        // Cat (date_added 50) and later Dan (40) sort after Ann (100), so Bob keeps row 0 and Ann
        // row 1. The requery redraws the rows, though, making a new row the last one drawn. The
        // asserts require that the share and the delete still follow the row that was
        // long-pressed.
        list.getChildAt(1).performLongClick();
        idle();
        ringtone("Cat", 50);
        idle();
        screen.getWindow().performContextMenuIdentifierAction(8, 0);
        assertEquals(uriOf(ann), sharedStream(screen));

        // Long-presses Ann and opens the delete question; Dan is indexed while that question is
        // open.
        menu(1, 5);
        ringtone("Dan", 40);
        idle();
        confirm();
        assertFalse(ann.exists());
        assertTrue(bob.exists());
    }

    /** Renames row 0 through its menu's rename dialog. */
    void rename(String name) {
        // Item 9 opens a dialog with a "filename" field and a "save" button; the typed name has no
        // extension.
        menu(0, 9);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        idle();
    }

    @Test
    public void renameMovesTheFileAndItsMediaRow() {
        rename("Cat");

        // The typed name gains ".mp3" and stays in the same folder.
        File cat = new File(RunApp.ringtoneFolder(), "Cat.mp3");
        assertTrue(cat.exists());
        assertFalse(bob.exists());
        // A media row must exist under the new path and none under the old one.
        assertTrue(uriOf(cat) != null);
        assertNull(uriOf(bob));
        assertEquals("Cat", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
    }

    @Test
    public void renameRejectsAnEmptyOrTakenName() {
        // A single space counts as empty, per the message asserted next.
        rename(" ");
        assertEquals("Enter File name !", latestAlertMessage());
        // Rejected because Ann.mp3 already exists in the folder.
        rename("Ann");
        assertEquals(" File name Already Exists !", latestAlertMessage());
        // After both rejections Bob's file and media row are left as they were.
        assertTrue(bob.exists());
        assertTrue(uriOf(bob) != null);
    }

    @Test
    public void setAsDefaultStoresThatRowsUri() {
        menu(0, 6);
        // Compared as a string because Settings stores it as one.
        assertEquals(uriOf(bob).toString(), defaultRingtone());
        assertEquals("Changed default ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignOpensThePickerWithThatRowsUri() {
        menu(0, 7);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateContactListActivity.class.getName(), pick.getComponent().getClassName());
        // The extra carries the uri as a string, the same form the picker writes into the contact.
        assertEquals(uriOf(bob).toString(), pick.getStringExtra("mp3Uri"));
    }
}
