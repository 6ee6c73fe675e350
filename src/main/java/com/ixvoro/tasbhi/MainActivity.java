/*
 * Keeps a saved tally that goes up when the user taps the number or releases volume up, and down
 * when the user presses volume down. The value is shown in one TextView. Each change reads the
 * stored string from the private Digital_Tally preferences file, changes it by one, saves it with
 * apply() and shows it, so the stored value, not the counter field, holds the count. Before each
 * change, two flags in the default preferences decide whether a click sound plays and whether the
 * device vibrates. The options menu can reset the tally, open settings, share a store link or open
 * the store page.
 */
package com.ixvoro.tasbhi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class MainActivity extends AppCompatActivity {

    private static final String FILE_NAME = "Digital_Tally";
    /**
     * Holds the click player created most recently. Each player releases itself once playback
     * ends.
     */
    MediaPlayer mp;
    SharedPreferences sharedPreferences;
    TextView textView;
    /**
     * Working copy of the count only. Every handler reloads it from storage before changing it.
     */
    int counter = 0;
    private String myDigitalTally;
    SharedPreferences settingPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = findViewById(R.id.tellyText);
        sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        // Shows the last saved tally on launch, or "0" when nothing has been stored yet.
        String retrieveTally = sharedPreferences.getString(myDigitalTally, "0");
        textView.setText(retrieveTally);

        settingPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags default to true, so with no saved settings each tap plays the sound
                // and vibrates.
                boolean shouldPlaySound = settingPreference.getBoolean("silent_mode",true);
                boolean shouldVibrate = settingPreference.getBoolean("viberation_mode",true);
                // play sound
                if (shouldPlaySound) {
                    // A new player is made for each tap, so quick taps can play overlapping
                    // sounds. The completion listener frees each player when it finishes.
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }

                //vibration
                if (shouldVibrate) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 200 milliseconds.
                    vibrator.vibrate(200);
                }


                sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                //whenever textView is clicked
                String restoredText = sharedPreferences.getString(myDigitalTally, "0");
                // Example: a stored "41" parses to 41 and becomes 42, and "42" is saved and shown.
                // At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
                counter = Integer.parseInt(restoredText);
                counter++;
                SharedPreferences.Editor editor = getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();

                editor.putString(myDigitalTally, String.valueOf(counter));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the next read already sees the new value.
                editor.apply();
                textView.setText(String.valueOf(counter));
                // Clearing the field does not stop playback. The player keeps playing until its
                // completion listener releases it.
                mp = null;
            }
        });


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Counting on key-up means a held volume-up key adds one only when it is released.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            //get preferences
            boolean shouldPlaySound = settingPreference.getBoolean("silent_mode",true);
            boolean shouldVibrate = settingPreference.getBoolean("viberation_mode",true);
            // play sound
            if (shouldPlaySound) {
                 mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }

            //vibration
            if (shouldVibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);

            }



            sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
            String restoredText = sharedPreferences.getString(myDigitalTally, "0");
            counter = Integer.parseInt(restoredText);
            counter++;
            SharedPreferences.Editor editor = getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();

            editor.putString(myDigitalTally, String.valueOf(counter));
            editor.apply();
            textView.setText(String.valueOf(counter));
            mp = null;

        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {


            // Releasing the back key closes the screen directly.
            finish();
        }
        // Returning true for every key consumes it, so the volume keys do not change the system
        // volume while this screen is in front.
        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because this acts on key-down, holding volume down can send repeated events and take off
        // more than one.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            boolean shouldPlaySound = settingPreference.getBoolean("silent_mode",true);
            boolean shouldVibrate = settingPreference.getBoolean("viberation_mode",true);
            // play sound
            if (shouldPlaySound) {
                mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }

            //vibration
            if (shouldVibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
            }


            sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
            String restoredText = sharedPreferences.getString(myDigitalTally, "0");
            counter = Integer.parseInt(restoredText);
            // Nothing stops the tally at zero, so a stored "0" becomes "-1".
            counter--;
            SharedPreferences.Editor editor = getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();

            editor.putString(myDigitalTally, String.valueOf(counter));
            editor.apply();
            textView.setText(String.valueOf(counter));
            mp = null;



        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {


            finish();
        }
        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the event does not go on to the default handling.
        switch (item.getItemId()) {
            case R.id.rateus:
                rateus();

                return true;

            case R.id.share:
                share();


                return true;
            case R.id.refreshCount:
                resetCounter();
                return true;
            case R.id.settings:
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void resetCounter() {
        // Sets the stored tally to "0" no matter what it was before.
        counter = 0;

        SharedPreferences.Editor editor = getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();
        editor.putString(myDigitalTally, String.valueOf(counter));
        editor.apply();
        // Reading the value back right after apply() gives "0", because apply() updates the
        // in-memory values at once.
        SharedPreferences prefs = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        String prefsText = prefs.getString(myDigitalTally, "0");
        textView.setText(prefsText);


    }

    private void share() {

        // Sends a plain-text share through the system chooser, with a fixed subject and the app's
        // store listing as the text.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.ixvoro.tasbhi";
        String shareSub = "Subject Here";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share Via"));

    }

    private void rateus() {
        // Tries the store app's market scheme first, built from this app's package name.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {

            // If no app handles the market URI, opens the same listing over http instead, usually
            // in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));

        }

    }

}
