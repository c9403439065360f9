/*
 * Shows a channel's splash image and then lets the user continue into the channel's lesson screen.
 * onCreate reads the Channel from the intent and either loads the splash or, when there is no
 * splash URL, goes straight on through proceed(). The load uses a Picasso instance private to this
 * screen. Its transform, callback and listener hooks all feed hideLoaderWhenReady, which finally
 * swaps the progress bar for the proceed button.
 */
package net.zenlevo.tuition24.channels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.lesson.StudentLRActivity;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

public class ChannelAdActivity extends AppCompatActivity {

    /**
     * Read from the "channel" intent extra in onCreate and used at once for the title and splash
     * URL, so the extra must be present.
     */
    Channel channel;
    LoadingDialog progress;
    /**
     * Built in loadSplash and shut down in onDestroy; it stays null when no splash was requested.
     */
    Picasso picasso;

    @BindView(R.id.channel_splash)
    ImageView ivSplash;
    @BindView(R.id.proceed)
    Button proceed;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.loader_progress_bar)
    ProgressBar loaderProgressBar;

    private void loadSplash() {
        loaderProgressBar.setVisibility(View.VISIBLE);
        // transform() runs on Picasso's worker thread once the bitmap is decoded, so it only
        // starts the UI-side poll and returns the bitmap unchanged. key() names this transform
        // within Picasso's cache key.
        Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                hideLoaderWhenReady(false);
                return source;
            }

            @Override
            public String key() {
                return "LOAD";
            }
        };

        Picasso.Builder builder = new Picasso.Builder(this);
        // The listener and the into() callback both report a failure with loadFailed true, so a
        // failed load still ends with the proceed button shown.
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                hideLoaderWhenReady(true);
            }
        });

        picasso = builder.build();
        RequestCreator requestCreator = picasso.load(channel.getSplashUrl());
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.transform(transformation);
        requestCreator.into(ivSplash, new Callback() {
            @Override
            public void onSuccess() {
                hideLoaderWhenReady(false);
            }

            @Override
            public void onError(Exception ex) {
                hideLoaderWhenReady(true);
            }
        });
    }

    /**
     * After hopping to the UI thread, it checks ivSplash every 100 ms until it has a drawable or
     * loadFailed is true, then waits 500 ms more. On success both transform() and onSuccess()
     * start a poll, and each ends by setting the same visibilities. Example: if the image is drawn
     * at 250 ms, the checks run at 100, 200 and 300 ms and the button appears at about 800 ms.
     */
    private void hideLoaderWhenReady(final boolean loadFailed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This handler is created inside runOnUiThread, so it is tied to the main looper
                // and the posted checks may touch views.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ivSplash.getDrawable() != null || loadFailed) {
                            // image shown or loading failed:
                            // wait a little more before hiding loader ..
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loaderProgressBar.setVisibility(View.GONE);
                                    proceed.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                            return;
                        }

                        // poll until the image is shown
                        handler.postDelayed(this, 100);
                    }
                }, 100);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_ad);
        progress = new LoadingDialog(this);
        progress.show();
        ButterKnife.bind(this);

        channel = (Channel) getIntent().getSerializableExtra("channel");
        toolbar.setTitle(channel.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An empty splash URL skips the image and opens the lesson activity immediately.
        if (!"".equals(this.channel.getSplashUrl())) {
            loadSplash();
        } else {
            proceed();
        }
        progress.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, including the up arrow enabled above, closes this screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash's own loader and its threads end with the screen.
        if (picasso != null) picasso.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister reference to App
        ((Global) getApplicationContext()).resetActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register reference to App
        ((Global) getApplicationContext()).attachActivity(this);
    }

    @OnClick(R.id.proceed)
    void proceed() {
        Intent intent;
        if (channel.isTutor())
            intent = new Intent(this, TutorLRActivity.class);
        else intent = new Intent(this, StudentLRActivity.class);
        startActivity(intent.putExtra("channel", channel));
    }
}
