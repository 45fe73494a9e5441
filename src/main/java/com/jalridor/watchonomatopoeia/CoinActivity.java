/*
 * Plays coin-toss video clips with vibration. On the first resume after creation or a pause it
 * resets the prompt text and plays an intro clip. A tap on the empty view picks one of two toss
 * clips at random, plays it and pulses the vibrator. The tap listener is removed when a toss
 * starts and set again by the video's completion listener, so a new toss can start only after the
 * current clip ends.
 */
package com.jalridor.watchonomatopoeia;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalridor.watchonomatopoeia.videoview.FixedTextureVideoView;

import java.util.Random;

public class CoinActivity extends AppCompatActivity {

    private TextView mTextView;
    private View mEmptyView;
    private FixedTextureVideoView mVideoView;
    private ImageView coin_back;

    private Vibrator mVibrator;

    /**
     * Starts true so the first onResume after creation plays the intro; onPause sets it again so
     * returning to the screen replays it.
     */
    private boolean mIsPause = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        mIsPause = true;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPause) {
            mTextView.setText("点击开始抛硬币");
            startInitAnimation();
            mIsPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
    }

    private void init() {
        coin_back = findViewById(R.id.coin_back);
        coin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTextView = findViewById(R.id.coin_desc);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Re-arms tapping, which startAnimation cleared, so taps during a toss clip are
                // ignored.
                mEmptyView.setOnClickListener(new OnCoinClickListener());
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(new OnCoinClickListener());
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void startInitAnimation() {
        // Posted to the view so getWidth and getHeight are read once the view is attached and laid
        // out, not while they are still zero.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.setFixedSize(mVideoView.getWidth(), mVideoView.getHeight());
                mVideoView.invalidate();
                mVideoView.setVideoPath("android.resource://" + getPackageName() + "/2131755013");
                mVideoView.start();
            }
        });
    }

    private void startAnimation() {
        Random random = new Random();
        // nextInt(2) returns 0 or 1, so each of the two clips is chosen about half the time.
        int randV = random.nextInt(2);
        String videoPath;
        if (randV == 0) {
            videoPath = "android.resource://" + getPackageName() + "/2131755014";
        } else {
            videoPath = "android.resource://" + getPackageName() + "/2131755015";
        }

        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.setFixedSize(mVideoView.getWidth(), mVideoView.getHeight());
                mVideoView.invalidate();
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
                // Runs on its own thread so the sleeps do not block the UI. For i from 0 to 6 it
                // vibrates 0, 100, …, 600 ms and sleeps as long each time, about 2.1 s in all.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 7; i++) {
                            mVibrator.vibrate(i * 100);
                            try {
                                Thread.sleep(i * 100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }).start();
            }
        });


        // Runs at once, before the posted runnable, so a second tap cannot queue another toss.
        mEmptyView.setOnClickListener(null);
    }


    private class OnCoinClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startAnimation();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Audio-service lookups are answered by the application context; every other service still
        // comes from the activity's own base context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }
}
