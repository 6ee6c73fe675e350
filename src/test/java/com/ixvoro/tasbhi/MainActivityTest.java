/*
 * Robolectric tests that launch MainActivity, drive it with taps, volume and back keys and menu
 * items, and then check the tally text, the click players, the vibrator and the intents it starts.
 * In setUp, a create listener records every ShadowMediaPlayer into the static players list, which
 * is cleared before each test. start() relaunches from the manifest's launch intent and overwrites
 * the activity field, so the helpers always read the newest screen. One test writes the tally into
 * the Digital_Tally preferences under a null key and expects the next launch to show it.
 */
package com.ixvoro.tasbhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by the create listener in setUp with one shadow per MediaPlayer built; clearing it
     * per test keeps players.size() counting only the current test's clicks.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();
    static final String STORE = "play.google.com/store/apps/details?id=com.ixvoro.tasbhi";
    Context context = RuntimeEnvironment.getApplication();
    MainActivity activity;

    @Before
    public void setUp() {
        // Gives every data source a default MediaInfo, which the shadow player needs before the
        // activity's click sounds can be set up and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Starts the screen as the launcher does, from the manifest. */
    MainActivity start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume; storing the result lets shown() and the menu
        // clicks act on the latest instance.
        return activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    String shown() {
        return activity.textView.getText().toString();
    }

    /** Lets every click finish playing, then checks that each player was released. */
    void assertClickPlayersReleased() {
        // Advancing the main looper clock two seconds lets playback-complete callbacks run; END is
        // the state a player reaches only after release().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    ShadowVibrator vibrator() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void opensShowingStoredTally() {
        assertTrue(start().getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("0", shown());
        // commit() writes synchronously, so the launch on the next line already sees 41.
        context.getSharedPreferences("Digital_Tally", Context.MODE_PRIVATE).edit().putString(null, "41").commit();
        start();
        assertEquals("41", shown());
    }

    @Test
    public void tapAddsOnePlaysClickAndVibrates() {
        start().textView.performClick();
        assertEquals("1", shown());
        assertEquals(1, players.size());
        // Each tap is expected to vibrate for 200 ms.
        assertEquals(200, vibrator().getMilliseconds());
        assertClickPlayersReleased();
    }

    @Test
    public void volumeUpAddsOnReleaseAndVolumeDownSubtractsOnPress() {
        // A volume-up press alone must not count; only its release adds one.
        start().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("0", shown());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("1", shown());
        for (int i = 0; i < 3; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        // Traced: 0, +1 on volume-up release = 1, then three volume-down presses give 1 - 3 = -2.
        assertEquals("-2", shown());
        // One player per count change: one for volume-up plus three for volume-down.
        assertEquals(4, players.size());
        assertClickPlayersReleased();
    }

    @Test
    public void backClosesTheScreen() {
        start().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tallyOutlivesTheScreenAndResetSetsZero() {
        start().textView.performClick();
        // The second start builds a fresh activity, so reaching 2 proves the first tap's count was
        // stored and reloaded.
        start().textView.performClick();
        assertEquals("2", shown());
        shadowOf(activity).clickMenuItem(R.id.refreshCount);
        assertEquals("0", shown());
        // A new launch after reset must also read 0, showing the reset was stored and not only
        // displayed.
        assertEquals("0", start().textView.getText().toString());
    }

    @Test
    public void shareOffersTheStoreLinkAsText() {
        shadowOf(start()).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensTheMarketElseTheStorePage() {
        shadowOf(start()).clickMenuItem(R.id.rateus);
        assertEquals(Uri.parse("market://details?id=com.ixvoro.tasbhi"), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsSwitchesTurnClickSoundAndVibrationOff() {
        shadowOf(start()).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.getListView();
        // The first two preferences are taken as the sound and vibration switches; each must start
        // checked, and clicking its row in the list must uncheck it.
        for (int i = 0; i < 2; i++) {
            SwitchPreferenceCompat toggle = (SwitchPreferenceCompat) fragment.getPreferenceScreen().getPreference(i);
            assertTrue(toggle.isChecked());
            list.getChildAt(i).performClick();
            assertFalse(toggle.isChecked());
        }

        activity.textView.performClick();
        assertEquals("1", shown());
        // With both switches off, a tap still counts but creates no player and records no
        // vibration.
        assertEquals(0, players.size());
        assertEquals(0, vibrator().getMilliseconds());
    }
}
