/*
 * Drives PlayerActivity and Player2Activity opened on Bob's file. It reuses RingtoneActionsTest's
 * helpers to read media uris, the default ringtone and the shared stream. setAs opens the Set As
 * context menu and picks an item by id. Judged by the asserts, item 0 sets the default ringtone
 * and item 1 opens the contact picker with the ringtone's uri.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import static com.calvelia.mynameringtonemaker.ringtone.RingtoneActionsTest.confirm;
import static com.calvelia.mynameringtonemaker.ringtone.RingtoneActionsTest.defaultRingtone;
import static com.calvelia.mynameringtonemaker.ringtone.RingtoneActionsTest.sharedStream;
import static com.calvelia.mynameringtonemaker.ringtone.RingtoneActionsTest.uriOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvelia.wordtopdfconverter.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.RunApp;

/** The player's buttons and its "Set As" menu, on Bob, with Ann in the store too. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {
    File ann;
    File bob;

    @Before
    public void twoRingtones() throws Exception {
        RunApp.install();
        // Bob gets date_added 100 and Ann 200, so here Ann is the newer one. Ann exists so the
        // delete test can show that only Bob's file goes.
        bob = RingtoneActionsTest.ringtone("Bob", 100);
        ann = RingtoneActionsTest.ringtone("Ann", 200);
    }

    <T extends Activity> T play(Class<T> player) {
        // The player receives a file path, not a media uri, in "audiourl"; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(player, new Intent().putExtra("audiourl", bob.getPath())).setup().get();
    }

    static void setAs(Activity player, int item) {
        player.findViewById(R.id.btnsetas).performClick();
        // Lets the main looper run what the button click queued before an item of the opened menu
        // is chosen.
        RingtoneActionsTest.idle();
        player.getWindow().performContextMenuIdentifierAction(item, 0);
    }

    /** Set As replaces the ringtone's media row, so the share that follows must send the new uri. */
    @Test
    public void setAsDefaultShareAndAssignToContactUseThisRingtone() {
        PlayerActivity player = play(PlayerActivity.class);
        setAs(player, 0);
        // Settings keeps the ringtone as a string, so the uri is compared in string form.
        assertEquals(uriOf(bob).toString(), defaultRingtone());
        assertEquals("Changed default ringtone", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btn_share).performClick();
        // uriOf runs again after Set As, so it reads Bob's row as it stands now.
        assertEquals(uriOf(bob), sharedStream(player));

        setAs(player, 1);
        Intent pick = shadowOf(player).getNextStartedActivity();
        assertEquals(CreateContactListActivity.class.getName(), pick.getComponent().getClassName());
        // The extra carries the uri as a string, which the picker writes unchanged into the
        // contact's custom_ringtone.
        assertEquals(uriOf(bob).toString(), pick.getStringExtra("mp3Uri"));
    }

    @Test
    public void deleteRemovesFileAndRowAndCloses() {
        PlayerActivity player = play(PlayerActivity.class);
        player.findViewById(R.id.btn_delete).performClick();
        // The file and row are expected to go only once the delete question's positive button is
        // pressed.
        confirm();
        assertFalse(bob.exists());
        // uriOf gives null once no media row holds Bob's path.
        assertNull(uriOf(bob));
        assertTrue(ann.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void player2PlaysSetsTheDefaultAndShares() {
        Player2Activity player = play(Player2Activity.class);
        View playButton = player.findViewById(R.id.btnPlayVideo);
        playButton.performClick();
        // getCreatedFromResId names the drawable the background was made from; each click swaps
        // pause art and play art.
        assertEquals(R.drawable.pause_icon, shadowOf(playButton.getBackground()).getCreatedFromResId());
        playButton.performClick();
        assertEquals(R.drawable.play_button, shadowOf(playButton.getBackground()).getCreatedFromResId());

        setAs(player, 0);
        assertEquals(uriOf(bob).toString(), defaultRingtone());
        player.findViewById(R.id.btn_share).performClick();
        assertEquals(uriOf(bob), sharedStream(player));
    }
}
