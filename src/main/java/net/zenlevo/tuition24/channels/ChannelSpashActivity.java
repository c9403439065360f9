/*
 * Shows a channel's detail page: picture, subjects, description, subscription and lesson prices,
 * and a lesson schedule fetched from the server. onCreate sets up the toolbar, binds views and
 * reads the Channel before populateView fills the screen and starts the schedule request. The main
 * button opens the tutor or student lesson activity. When isMychannel() is true and isTutor() is
 * false, a menu item offers unsubscribing behind a confirmation dialog. Both network calls share
 * one LoadingDialog, which each Retrofit callback hides when it completes.
 */
package net.zenlevo.tuition24.channels;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.admin.LessonScheduleAdapter;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;
import net.zenlevo.tuition24.lesson.StudentLRActivity;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelSpashActivity extends AppCompatActivity {

    @BindView(R.id.channel_subjects)
    TextView tvSubjects;
    @BindView(R.id.channel_desc)
    TextView tvDesc;
    @BindView(R.id.channel_splash)
    ImageView ivSplash;
    @BindView(R.id.channel_price)
    TextView tvPrice;
    @BindView(R.id.channel_schedule) ListView lvSchedule;
    @BindView(R.id.b_subscribe)
    Button bSubscribe;
    @BindView(R.id.lesson_price)
    TextView tvlesson;

    /**
     * Taken from the "channel" extra. unsubscribeCallback changes it and hands it back as the
     * activity result.
     */
    Channel channel;
    LoadingDialog progress;
    List<Lesson> lessons;
    Toolbar toolbar;

    /**
     * Runs on the main thread after getChannelSchedule. A successful body becomes the list's
     * adapter; any other outcome only shows a snackbar and leaves the list as it was.
     */
    Callback<List<Lesson>> scheduleCallback = new Callback<List<Lesson>>() {
        @Override
        public void onFailure(Call<List<Lesson>> call, Throwable t) {
            progress.hide();
            showSnackbar("Unable to connect");
        }

        @Override
        public void onResponse(Call<List<Lesson>> call, Response<List<Lesson>> response) {
            progress.hide();
            if (response.isSuccessful()) {
                lessons = response.body();
                Log.i("got schedule", response.raw().toString());
                lvSchedule.setAdapter(new LessonScheduleAdapter(ChannelSpashActivity.this, lessons));
            } else {
                showSnackbar("An error occurred, Please try again");
            }
        }
    };

    Callback<ResponseBody> unsubscribeCallback = new Callback<ResponseBody>() {
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            progress.hide();
            showSnackbar("Unable to Reach Server. Please try later");
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            progress.hide();

            // On success the local channel is marked unsubscribed and the button reset. The menu
            // is then rebuilt from the channel's new state, and the channel is returned to the
            // caller under result code 500.
            if (response.isSuccessful()) {
                channel.unSubscribe();
                bSubscribe.setText(R.string.subscribe);
                invalidateOptionsMenu();
                showSnackbar("unsubscribed successfully!");
                setResult(500, new Intent().putExtra("channel", channel));
                return;
            }

            // With error code -3 the parsed server message is shown as is; any other code gets the
            // generic text.
            ApiError error = ErrorParser.parseError(response);
            if (error.getCode() == -3) {
                showSnackbar(error.getMessage());
            } else {
                showSnackbar("Unable to unsubscribe, Please try again");
            }
        }
    };

    private void showSnackbar(final String text) {
        // The layout needs a view with id root to anchor the snackbar.
        View view = this.findViewById(R.id.root);
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Needs the bound views and the support action bar, so onCreate calls it only after both are
     * set.
     */
    void populateView() {
        getSupportActionBar().setTitle(channel.getName());
        progress.show();

        // Before Picasso loads the image asynchronously, the view is made as tall as the screen is
        // wide, e.g. 1080 px wide gives a 1080 px tall view. The dialog is hidden straight away,
        // not when the image arrives. With no image URL the view is removed from the layout.
        if (!channel.getImageUrl().equals("")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int screenWidth = displayMetrics.widthPixels;
            ivSplash.getLayoutParams().height = screenWidth;
            Picasso.get().load(channel.getImageUrl()).into(ivSplash);
            progress.hide();
        } else {
            ivSplash.setVisibility(View.GONE);
        }

        tvSubjects.setText(channel.subjects);
        tvDesc.setText(channel.description);

        // Prices get an R prefix, e.g. 150 becomes "R150".
        tvPrice.setText(String.format("R%d", channel.price_subscribe));
        tvlesson.setText(String.format("R%d", channel.price_lesson));
        bSubscribe.setText(R.string.proceed);
        // Shown again for the schedule request; scheduleCallback hides it on success or failure.
        progress.show();
        ApiClient.apiService.getChannelSchedule(channel.id).enqueue(scheduleCallback);
    }

    /**
     * Only "Yes" sends unsubscribeChannel. "No", back or a tap outside just dismisses the dialog.
     */
    public void confirmUnsubscribe() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSpashActivity.this);
        builder.setTitle("Unsubscribe");
        builder.setMessage("Do you want to unsubscribe?");
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_power_settings_new_white_24dp);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progress.show();
                ApiClient.apiService.unsubscribeChannel(channel.id).enqueue(unsubscribeCallback);
            }
        });

        builder.setNegativeButton("No", null);

        builder.show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_spash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ButterKnife.bind(this);
        progress = new LoadingDialog(this);
        channel = (Channel) getIntent().getSerializableExtra("channel");
        Log.i("got channel", channel.toString());
        populateView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The unsubscribe menu exists only when isMychannel() is true and isTutor() is false, so
        // menu_unsubscribe can be picked only then.
        if (channel.isMychannel() && !channel.isTutor())
            getMenuInflater().inflate(R.menu.channel_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_unsubscribe) {
            confirmUnsubscribe();
            return true;
        }
        // Any item other than unsubscribe, such as the up arrow, closes the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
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

    @OnClick(R.id.b_subscribe)
    public void subscribe() {
        Intent intent;
        if (channel.isTutor()) intent = new Intent(this, TutorLRActivity.class);
        else intent = new Intent(this, StudentLRActivity.class);
        startActivity(intent.putExtra("channel", channel));
    }
}
