/*
 * Robolectric tests of the coin screen. One test clicks MainActivity's coin tile and reads the
 * intent it starts. The other walks CoinActivity through its intro clip, a tap that plays one of
 * two flip clips and vibrates, the clip's end re-arming the tap, a pause and resume that replays
 * the intro, and the back button.
 */
package com.jalridor.watchonomatopoeia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest {

    private static final String CLIPS = "android.resource://com.jalridor.watchonomatopoeia/";

    @Test
    public void coinTileOpensTheCoinScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Popping this request first means the next read returns the intent started by the tile
        // click.
        shadowOf(main).getNextStartedActivity(); // the battery exemption request
        main.findViewById(R.id.linear_other5).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CoinActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void introOnEachReturnAndOneFlipATap() throws InterruptedException {
        ActivityController<CoinActivity> controller = Robolectric.buildActivity(CoinActivity.class).setup();
        CoinActivity activity = controller.get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals("点击开始抛硬币", ((TextView) activity.findViewById(R.id.coin_desc)).getText().toString());
        // The video path is the app's android.resource URI followed by the raw resource id in
        // decimal, so the path can be checked against the ids directly.
        assertEquals(CLIPS + "2131755013", video.getVideoPath());
        // The numbers in CoinActivity are the ids that public.xml gives the three clips.
        assertEquals(2131755013, R.raw.coin_intro);
        assertEquals(2131755014, R.raw.coin_flip1);
        assertEquals(2131755015, R.raw.coin_flip2);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.empty_view).performClick();
        // Idling the main looper runs the work the tap posted before the clip path is read.
        shadowOf(Looper.getMainLooper()).idle();
        String flip = video.getVideoPath();
        assertTrue(flip.equals(CLIPS + "2131755014") || flip.equals(CLIPS + "2131755015"));
        // While a flip plays, the tap listener is removed, so a second tap can't start another
        // flip.
        assertFalse(activity.findViewById(R.id.empty_view).hasOnClickListeners());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Pulses rise to 600 ms; waiting for the last keeps the pulses out of other tests.
        for (int i = 0; i < 80 && shadowOf(vibrator).getMilliseconds() < 600; i++) {
            Thread.sleep(50);
        }
        assertEquals(600, shadowOf(vibrator).getMilliseconds());

        // Calling the completion listener by hand ends the flip clip, and the activity then sets
        // the tap listener again.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.findViewById(R.id.empty_view).hasOnClickListeners());

        // A pause followed by a resume puts the intro clip back on the view.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CLIPS + "2131755013", video.getVideoPath());

        // The back button finishes the activity.
        activity.findViewById(R.id.coin_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
