/*
 * Robolectric tests of the main screen's shake-to-play flow. Before each test a shadow
 * accelerometer is registered, every media player is given a fixed duration, each created player's
 * shadow is recorded in order, and MainActivity's static pick is reset. Sensor readings are pushed
 * straight to the registered listeners with explicit nanosecond timestamps, so the gap rule can be
 * hit to the nanosecond, and the main looper is advanced by hand to let a sound end. The checks
 * cover paging and its indicator, tile picks, the sound each pick plays, shake thresholds and
 * gaps, player release, recreation, and the basketball page's throws.
 */
package com.jalridor.watchonomatopoeia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Sensor timestamps are in nanoseconds, so this is one second; shakes are spaced ten seconds
     * apart unless a test aims at the gap rule.
     */
    private static final long SECOND = 1_000_000_000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = context.getSystemService(SensorManager.class);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /** Every player the app creates, in order; the watch's decoder is stood in for by MediaInfo. */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        shadowOf(sensorManager).addSensor(accelerometer);
        // Every source reports a 100 ms duration and no preparation delay, so a started sound
        // completes once the looper has run past 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Players are recorded in creation order, so the newest is always the last element.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The pick is static and outlives an activity; -1 leaves nothing picked, so no shake plays
        // until a tile is tapped.
        MainActivity.setPlaySoundFlag(-1);
    }

    private ActivityController<MainActivity> launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launcher intent starts the activity as it would open from the home screen.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private MainActivity start() {
        return launch().get();
    }

    private void shake(float x, float y, float z, long timestamp) {
        // One accelerometer reading goes to every registered listener; its timestamp is what the
        // activity compares against the last accepted shake.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(timestamp).build());
    }

    /** Lets the last sound finish, so the next shake isn't dropped as "still playing". */
    private void finishSound() {
        // One second of main-looper time outlasts the 100 ms duration, so the player's completion
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int lastPlayed() {
        // Resource id of the newest player's source; it throws when no player has been created
        // yet.
        return players.get(players.size() - 1).getSourceResId();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
        // work posted from other threads runs; the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int shownResId(View view) {
        // Image views are judged by their drawable and other views by their background, each by
        // the resource id the drawable was made from.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void launcherOpensOnTheGunPageAndAsksForBatteryExemption() {
        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.main_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.c1, shownResId(activity.findViewById(R.id.progress_main)));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The package is not yet exempt, so launch asks the system settings to exempt it, naming
        // it by a package: URI.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.jalridor.watchonomatopoeia", request.getDataString());
    }

    @Test
    public void exemptAppAsksNothing() {
        // Once the package is marked exempt, launch starts no activity.
        shadowOf(context.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void pagingShowsItsIndicatorAndClearsThePick() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.main_viewPager);
        View gun1 = activity.findViewById(R.id.linear_gun1);
        gun1.performClick();

        // Jumping to the third page without animation turns the gun1 tile back to its unselected
        // background and drops the pick, so a strong Y shake creates no player.
        pager.setCurrentItem(2, false);
        assertEquals(R.drawable.c3, shownResId(activity.findViewById(R.id.progress_main)));
        assertEquals(R.drawable.linear_selector_bg, shownResId(gun1));
        int created = players.size();
        shake(0, 20, 0, 10 * SECOND);
        assertEquals(created, players.size());

        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.c2, shownResId(activity.findViewById(R.id.progress_main)));
        // The centred page is whole; its neighbour, one page off, is shrunk and lower.
        View centred = (View) activity.findViewById(R.id.tv_basketball_num).getParent();
        View beside = (View) activity.findViewById(R.id.tv_gun_num).getParent();
        assertEquals(1f, centred.getScaleX(), 0.001f);
        assertTrue(beside.getScaleX() < 1f);
        assertTrue(beside.getElevation() < centred.getElevation());
    }

    @Test
    public void tappedTileAloneIsPicked() {
        MainActivity activity = start();
        activity.findViewById(R.id.linear_gun1).performClick();
        // Tapping a second tile in the same group unchecks the first.
        activity.findViewById(R.id.linear_gun2).performClick();
        assertEquals(R.drawable.linear_selector_bg, shownResId(activity.findViewById(R.id.linear_gun1)));
        assertEquals(R.drawable.linear_check_bg, shownResId(activity.findViewById(R.id.linear_gun2)));

        // The other group keeps the same one-pick rule.
        activity.findViewById(R.id.linear_other1).performClick();
        activity.findViewById(R.id.linear_other4).performClick();
        assertEquals(R.drawable.linear_selector_bg, shownResId(activity.findViewById(R.id.linear_other1)));
        assertEquals(R.drawable.linear_check_bg, shownResId(activity.findViewById(R.id.linear_other4)));
    }

    @Test
    public void shakePlaysThePickedSound() throws InterruptedException {
        MainActivity activity = start();
        ShadowVibrator vibrator = shadowOf(context.getSystemService(Vibrator.class));
        TextView gunNum = activity.findViewById(R.id.tv_gun_num);
        int count = Integer.parseInt(gunNum.getText().toString());

        activity.findViewById(R.id.linear_gun1).performClick();
        // With gun1 picked, a Y reading of 20 plays gun1 at once, vibrates for 200 ms and raises
        // the gun count by one.
        shake(0, 20, 0, 10 * SECOND);
        assertEquals(R.raw.gun1, lastPlayed());
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
        assertEquals(200, vibrator.getMilliseconds());
        assertEquals(String.valueOf(count + 1), gunNum.getText().toString());
        finishSound();

        activity.findViewById(R.id.linear_gun2).performClick();
        shake(0, 20, 0, 20 * SECOND);
        // The gun2 pick creates two players, xd_gun_2 first and then xd_gun_1; the second is
        // awaited because it does not exist when the shake call returns.
        await(() -> lastPlayed() == R.raw.xd_gun_1);
        ShadowMediaPlayer first = players.get(players.size() - 2);
        assertEquals(R.raw.xd_gun_2, first.getSourceResId());
        finishSound();
        // Replaced while still playing: released once it is done.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());

        // Each tile in the other group maps to its sound by index, and each is shaken on the X
        // axis with the sound finished in between.
        int[] tiles = {R.id.linear_other1, R.id.linear_other2, R.id.linear_other3, R.id.linear_other4};
        int[] sounds = {R.raw.wx_10000, R.raw.wx_300000, R.raw.zfb1w, R.raw.bomb};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            shake(20, 0, 0, (30 + i * 10) * SECOND);
            assertEquals(sounds[i], lastPlayed());
            finishSound();
        }
    }

    @Test
    public void shakeBeforeThePagesAndAfterARecreateStillCounts() {
        // A shake before the pager has made its pages, with the pick kept from before, still plays.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // A pick set before any page exists still makes a Y shake play gun1.
        MainActivity.setPlaySoundFlag(0);
        shake(0, 20, 0, 10 * SECOND);
        assertEquals(R.raw.gun1, lastPlayed());
        finishSound();

        // Made anew from its saved state, the screen opens as a new one does, then pages and counts.
        ((ViewPager) controller.visible().get().findViewById(R.id.main_viewPager)).setCurrentItem(2, false);
        // The pager was left on page 2, yet after recreation it comes back on page 0.
        MainActivity activity = controller.recreate().get();
        ViewPager pager = activity.findViewById(R.id.main_viewPager);
        assertEquals(0, pager.getCurrentItem());
        // Paging to 1 and back to 0 goes through the page-change path again before gun1 is picked.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        activity.findViewById(R.id.linear_gun1).performClick();
        shake(0, 20, 0, 20 * SECOND);
        // The count only has to have moved off its initial zero.
        assertNotEquals("0", ((TextView) activity.findViewById(R.id.tv_gun_num)).getText().toString());
    }

    @Test
    public void shakeRules() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        int created = players.size();

        // Nothing picked: nothing plays.
        shake(0, 20, 0, 10 * SECOND);
        assertEquals(created, players.size());

        // Sound 0 wants a strong Y axis; a weak shake plays nothing.
        activity.findViewById(R.id.linear_gun1).performClick();
        // Strong X and Z with no Y plays nothing, and neither does 13.9 on Y, so the Y threshold
        // for this sound lies above 13.9.
        shake(20, 0, 20, 20 * SECOND);
        shake(0, 13.9f, 0, 30 * SECOND);
        assertEquals(created, players.size());

        // A Y reading of 20 clears the threshold and creates the first player.
        shake(0, 20, 0, 40 * SECOND);
        assertEquals(created + 1, players.size());
        // Still playing: dropped.
        shake(0, 20, 0, 50 * SECOND);
        assertEquals(created + 1, players.size());
        finishSound();
        // Less than 1 s after the last accepted shake: dropped.
        shake(0, 20, 0, 40 * SECOND + SECOND - 1);
        assertEquals(created + 1, players.size());
        shake(0, 20, 0, 41 * SECOND);
        assertEquals(created + 2, players.size());
        // A replaced player is released, and the last one with the screen.
        assertEquals(ShadowMediaPlayer.State.END, players.get(created).getState());
        // Destroying the screen releases the player it still holds.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(created + 1).getState());
    }

    @Test
    public void basketballPageCountsThrows() throws InterruptedException {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        TextView count = activity.findViewById(R.id.tv_basketball_num);
        int before = Integer.parseInt(count.getText().toString());
        ((ViewPager) activity.findViewById(R.id.main_viewPager)).setCurrentItem(1, false);

        // On the basketball page a strong Z reading counts as a throw; the count label is updated
        // through runOnUiThread, so the new value is awaited.
        shake(0, 0, 20, 10 * SECOND);
        await(() -> count.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(R.raw.basketball, lastPlayed());

        // A throw still on its way when the screen closes ends without a crash.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads reach the default handler, so it is swapped for one
        // that collects them and restored in finally to leave other tests untouched.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            int created = players.size();
            finishSound();
            // This throw starts just before the screen is destroyed; the test waits for its player
            // and then 200 ms more so the background work can end after destroy.
            shake(0, 0, 20, 20 * SECOND);
            controller.pause().stop().destroy();
            await(() -> players.size() > created);
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Any exception from the late throw would show up in this list.
        assertEquals(List.of(), crashes);
    }
}
