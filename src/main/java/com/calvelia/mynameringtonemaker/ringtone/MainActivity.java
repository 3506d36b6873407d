/*
 * Home screen: onCreate saves the default SharedPreferences into a static field for other screens.
 * It then points two buttons at one listener class each, which starts the matching screen.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.calvelia.wordtopdfconverter.R;

public class MainActivity extends Activity {
    /** The app's preferences; LanguageActivity reads the chosen language's index from "Key". */
    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it stays null until a MainActivity has been created in the process.
        // LanguageAdapter.select writes through it and needs this to have run first.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.act_main);
        findViewById(R.id.btn_my_ringtones).setOnClickListener(new OpenClickListener(MyRingtoneListActivity.class));
        findViewById(R.id.btn_language).setOnClickListener(new OpenClickListener(LanguageActivity.class));
    }

    /**
     * One listener class serves both buttons; each instance holds the screen class it starts with
     * an explicit Intent.
     */
    class OpenClickListener implements View.OnClickListener {
        final Class<? extends Activity> screen;

        OpenClickListener(Class<? extends Activity> screen) {
            this.screen = screen;
        }

        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, screen));
        }
    }
}
