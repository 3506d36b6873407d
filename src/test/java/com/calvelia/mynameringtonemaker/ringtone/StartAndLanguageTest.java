/*
 * Checks that the launcher intent opens MainActivity and that its buttons start the ringtone list
 * and language screens. A language tap must store its row index under "Key" and check only that
 * row, in both the checkboxes and LanguageActivity.checkedStates. A new language screen must then
 * restore the check from "Key" alone.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvelia.wordtopdfconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartAndLanguageTest {

    @Test
    public void launcherOpensMainAndItsButtonsStartTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher activity, so this checks the
        // manifest too.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        main.findViewById(R.id.btn_my_ringtones).performClick();
        assertEquals(MyRingtoneListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_language).performClick();
        assertEquals(LanguageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void languageTapStoresItsIndexAndChecksThatRowAlone() {
        // Built first so its onCreate sets the static preferences that LanguageAdapter.select
        // writes through.
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view1);
        assertEquals(8, list.getChildCount());
        assertEquals("Swedish", ((TextView) list.getChildAt(7).findViewById(R.id.language_name)).getText());

        list.getChildAt(3).performClick();
        assertChecked(list, 3);
        list.getChildAt(5).performClick();
        assertChecked(list, 5);

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());

        LanguageActivity.checkedStates.clear(); // the app is started again: only the saved "Key" is left
        screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // With checkedStates cleared, the new screen can only get row 5 checked from the saved
        // "Key".
        assertChecked((RecyclerView) screen.findViewById(R.id.recycler_view1), 5);
    }

    private static void assertChecked(RecyclerView list, int row) {
        // The idle lets the layout posted by notifyDataSetChanged run, so the checkboxes are
        // rebound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // -1 is returned only when "Key" was never stored.
        assertEquals(row, MainActivity.preferences.getInt("Key", -1));
        for (int i = 0; i < 8; i++) {
            assertEquals(i == row, ((CheckBox) list.getChildAt(i).findViewById(R.id.language_check)).isChecked());
            assertEquals(i == row, LanguageActivity.checkedStates.get(i));
        }
    }
}
