/*
 * Shows three pages in a ViewPager and plays a sound effect when the accelerometer reports a
 * shake. The sound to play is the static playSoundFlag. A page change resets it to -1, or to 2 on
 * the basketball page, and other code may set it through setPlaySoundFlag. onSensorChanged accepts
 * a shake only when no sound is playing, a flag is set and at least a second has passed since the
 * last accepted shake. It then picks the clip on the UI thread. newMediaPlayer swaps the shared
 * player and releases the old one, while the static gun and basketball counters are pushed to
 * their fragments. At start the activity also asks the system to exempt the app from battery
 * optimizations.
 */
package com.jalridor.watchonomatopoeia;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalridor.watchonomatopoeia.fragment.BasketballFragment;
import com.jalridor.watchonomatopoeia.fragment.GunFragment;
import com.jalridor.watchonomatopoeia.fragment.OtherFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private ViewPager main_viewPager;
    private MyFragmentAdapter myFragmentAdapter;
    private ShadowTransformer mCardShadowTransformer;
    /**
     * Page order sets the positions used in onPageSelected: 0 gun, 1 basketball, 2 other.
     */
    private List<Fragment> list = new ArrayList<>();

    private ImageView progress_main;
    private Vibrator mVibrator;
    /**
     * Volatile because background threads in onSensorChanged replace and start it while sensor
     * callbacks read isPlaying. It starts as an empty player so the first check has an object to
     * query.
     */
    private volatile MediaPlayer mediaPlayer = new MediaPlayer();

    private GunFragment gunFragment;
    private BasketballFragment basketballFragment;
    private OtherFragment otherFragment;

    /**
     * -1 means no sound. 0 to 6 pick a branch in onSensorChanged, and any other value restarts the
     * current player. Static, so setPlaySoundFlag can change it without an instance.
     */
    private static int playSoundFlag = -1;
    /**
     * Static, so the counts persist across activity instances within the same process.
     */
    private static int gun_num = 0;
    private static int basketball_num = 0;

    /**
     * Sensor event time in nanoseconds of the last accepted shake, used for the one-second gap.
     */
    private long lastTimestamp = 0;

    private String TAG = "Main_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew in init(), so the fragments saved with the screen are not
        // restored: the pager would show them in place of the ones this activity updates.
        super.onCreate(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        main_viewPager = findViewById(R.id.main_viewPager);
        progress_main = findViewById(R.id.progress_main);

        // mSensorMgr is declared further down; it must be set here before onResume registers the
        // listener.
        mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        gunFragment = GunFragment.newInstance();
        basketballFragment = BasketballFragment.newInstance();
        otherFragment = OtherFragment.newInstance();

        list.add(gunFragment);
        list.add(basketballFragment);
        list.add(otherFragment);

        initFragmentAdapter();

        // 如果没有被忽略省电优化，请求忽略省电优化
        if (!isIgnoringBatteryOptimizations()) {
            Log.d(TAG, "非省电白名单");
            requestIgnoreBatteryOptimizations();
        }
        
    }

    private void initFragmentAdapter() {
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
        main_viewPager.setAdapter(myFragmentAdapter);

        mCardShadowTransformer = new ShadowTransformer(main_viewPager, myFragmentAdapter);
        main_viewPager.setPageTransformer(false, mCardShadowTransformer);
        // A limit of 3 exceeds the two neighbour pages, so all three fragments stay created and
        // the calls on gunFragment, otherFragment and basketballFragment reach live pages.
        main_viewPager.setOffscreenPageLimit(3);

        // The screen opens on page 0 each time; a saved page isn't restored, since it would be
        // selected before the pages exist.
        main_viewPager.setSaveEnabled(false);
        main_viewPager.setCurrentItem(0, false);
        main_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change clears the gun and other pages through resetLinearBackground
                // and drops the sound choice, so a choice made on one page does not carry over to
                // another.
                gunFragment.resetLinearBackground();
                otherFragment.resetLinearBackground();
                playSoundFlag = -1;

                switch (position) {
                    case 0:
                        // This callback already runs on the UI thread, so runOnUiThread applies
                        // the image at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress_main.setImageResource(R.drawable.c1);
                            }
                        });
                        break;
                    case 1:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress_main.setImageResource(R.drawable.c2);
                            }
                        });
                        break;
                    case 2:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress_main.setImageResource(R.drawable.c3);
                            }
                        });
                        break;
                    default:
                        break;
                }

                // The basketball page has no choice to make: selecting it arms sound 2 straight
                // away.
                if (position==1){
                    playSoundFlag = 2;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume; the only unregister is in onDestroy.
        mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float[] values = sensorEvent.values;
            long currentTimestamp = sensorEvent.timestamp;

            // Any axis above 14 m/s² counts. For example, values (3, 15, 9) pass because |15| >
            // 14, while a device lying still reads about 9.8 on one axis and does not.
            if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14) &&
                    !mediaPlayer.isPlaying() && playSoundFlag != -1) {

                // Example: last accepted shake at 5.0 s and a new one at 5.6 s gives 0.6e9 ns <
                // 1e9, so the event is dropped. lastTimestamp moves only on accepted shakes.
                if (currentTimestamp - lastTimestamp < TimeUnit.SECONDS.toNanos(1)) {
                    return;
                }

                lastTimestamp = currentTimestamp;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "x:" + Math.abs(values[0]) + "y:" + Math.abs(values[1]) + "z:" + Math.abs(values[2]));

                        if (playSoundFlag == 0) {
                            // Sound 0 also needs the y axis. A shake strong only on x passes the
                            // outer check and uses up the one-second window but plays nothing.
                            if (Math.abs(values[1]) > 14) {
                                mVibrator.vibrate(200);
                                newMediaPlayer(R.raw.gun1);
                                mediaPlayer.start();
                                addGunNum();
                            }
                        } else if (playSoundFlag == 1) {

                            // Plays two clips 1.5 s apart on a background thread. The second
                            // newMediaPlayer may replace a player still sounding the first clip,
                            // which newMediaPlayer then releases on completion.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mVibrator.vibrate(200);
                                    newMediaPlayer(R.raw.xd_gun_2);
                                    mediaPlayer.start();
                                    try {
                                        Thread.sleep(1500);
                                        newMediaPlayer(R.raw.xd_gun_1);
                                        mediaPlayer.start();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();


                        } else if (playSoundFlag == 2) {
                            Log.d(TAG, "x:" + Math.abs(values[0]) + "y:" + Math.abs(values[1]) + "z:" + Math.abs(values[2]));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Math.random() is in [0, 1), so 1 + it * 2 is in [1, 3) and
                                    // the cast gives 1 or 2: the bounce sound comes after 1 or 2
                                    // seconds.
                                    int times = (int) (1 + Math.random() * 2);
                                    while (times != 0){
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        times -= 1;
                                    }
                                    newMediaPlayer(R.raw.basketball);
                                    mediaPlayer.start();
                                    addBasketballNum();
                                }
                            }).start();

                        } else if (playSoundFlag == 3) {
                            // Flags 3 to 6 each map to a fixed clip with a 200 ms vibration.
                            newMediaPlayer(R.raw.wx_10000);
                            mVibrator.vibrate(200);
                            mediaPlayer.start();
                        } else if (playSoundFlag == 4) {
                            newMediaPlayer(R.raw.wx_300000);
                            mVibrator.vibrate(200);
                            mediaPlayer.start();
                        } else if (playSoundFlag == 5) {
                            newMediaPlayer(R.raw.zfb1w);
                            mVibrator.vibrate(200);
                            mediaPlayer.start();
                        } else if (playSoundFlag == 6) {
                            newMediaPlayer(R.raw.bomb);
                            mVibrator.vibrate(200);
                            mediaPlayer.start();
                        } else {
                            // A flag outside 0 to 6 (and not -1) restarts whatever player is
                            // current.
                            mediaPlayer.start();
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private SensorManager mSensorMgr;

    /**
     * 配置省电白名单
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            // Opens the system prompt for this package; the data must be a "package:" URI naming
            // the app. Any failure to start it, such as no activity handling the intent, is caught
            // and only printed.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isIgnoringBatteryOptimizations() {
        // Stays false when no PowerManager is returned, so init then makes the request.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sensor callbacks before releasing the player they would use.
        mSensorMgr.unregisterListener(this);
        mediaPlayer.release();
    }

    /**
     * Puts a new player for the sound in mediaPlayer and releases the one it replaces. The release
     * runs on the UI thread after the swap, so the playing check in onSensorChanged never meets a
     * released player; one still playing, such as sound 1's first clip, is released once it
     * completes.
     */
    private void newMediaPlayer(int resId) {
        // Held before the swap so the posted runnable releases the replaced player, not the new
        // one.
        MediaPlayer last = mediaPlayer;
        mediaPlayer = MediaPlayer.create(this, resId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After onDestroy the replaced player may be the one it has released already.
                if (!isDestroyed() && last.isPlaying()) {
                    last.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                } else {
                    last.release();
                }
            }
        });
    }

    public static void setPlaySoundFlag(int flag) {
        // No range check; the value is used as is by onSensorChanged's branches.
        playSoundFlag = flag;
    }

    public void addGunNum() {
        gun_num += 1;
        // The count is passed as text, e.g. 3 becomes "3".
        gunFragment.setGunNum("" + gun_num);
    }

    public void addBasketballNum() {
        basketball_num += 1;
        basketballFragment.setBasketballNum("" + basketball_num);
    }
}
