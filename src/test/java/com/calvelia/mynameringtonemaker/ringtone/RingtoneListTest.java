/*
 * Tests the list screen and the player it opens. Files are created empty in RunApp.ringtoneFolder
 * and indexed with chosen date_added values. The list must show only that folder's files, newest
 * first. A tap must start PlayerActivity with the file path in "audiourl". The player's play
 * button must swap its art, and completion must reset it.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvelia.wordtopdfconverter.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.RunApp;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListTest {

    @Before
    public void phone() {
        RunApp.install();
    }

    /**
     * createNewFile leaves an empty file, and RunApp.index gives it a media row;
     * RingtoneActionsTest builds on this by also flagging the row as a ringtone.
     */
    static File ringtone(String name, long dateAdded) throws Exception {
        File file = new File(RunApp.ringtoneFolder(), name + ".mp3");
        file.createNewFile();
        RunApp.index(file, dateAdded);
        return file;
    }

    @Test
    public void listShowsMyRingtonesNewestFirst() throws Exception {
        ringtone("Ann", 100);
        ringtone("Bob", 200);
        // Other.mp3 is indexed with the newest date (300) but sits outside the ringtone folder.
        // The asserted count of 2 means the list filters by folder, not by date.
        File elsewhere = new File(RunApp.ringtoneFolder().getParentFile(), "Other.mp3");
        RunApp.index(elsewhere, 300);
        MyRingtoneListActivity screen = Robolectric.buildActivity(MyRingtoneListActivity.class).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.listview);
        // getChildCount counts drawn rows; both rows fit, so it equals the store's count.
        assertEquals(2, list.getChildCount());
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText());
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.row_icon);
        assertEquals(R.drawable.ringtone_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.list_patti_2, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void emptyListAndBackCloses() {
        MyRingtoneListActivity screen = Robolectric.buildActivity(MyRingtoneListActivity.class).setup().get();
        // No files were indexed, so the list has no rows at all.
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getCount());
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingARowPlaysItAfterTheInterstitial() throws Exception {
        ringtone("Ann", 100);
        File bob = ringtone("Bob", 200);
        MyRingtoneListActivity screen = Robolectric.buildActivity(MyRingtoneListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // In this build InterstitialAd.show calls onAdClosed at once, so any start made from that
        // callback is already recorded when the next line reads it.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the file path, not a media uri.
        assertEquals(bob.getPath(), play.getStringExtra("audiourl"));
    }

    @Test
    public void playButtonTogglesItsArtAndCompletionResets() throws Exception {
        File bob = ringtone("Bob", 200);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("audiourl", bob.getPath())).setup().get();
        View play = player.findViewById(R.id.btnPlayVideo);
        VideoView video = (VideoView) player.findViewById(R.id.vvScreen);
        // The title shown is the file name without ".mp3".
        assertEquals("Bob", ((TextView) player.findViewById(R.id.txt_file)).getText());

        play.performClick();
        assertEquals(R.drawable.pause_icon, shadowOf(play.getBackground()).getCreatedFromResId());
        assertTrue(video.isPlaying());
        play.performClick();
        assertEquals(R.drawable.play_button, shadowOf(play.getBackground()).getCreatedFromResId());

        play.performClick();
        // The listener the player registered is called with a null MediaPlayer, so this passes
        // only if it does not use that argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.play_button, shadowOf(play.getBackground()).getCreatedFromResId());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.tvStartVideo)).getText());
        // 3725000 ms is 3725 s, which is 62 min 5 s; minutes are not folded into hours.
        assertEquals("62:05", PlayerActivity.formatTime(3725000));
    }
}
