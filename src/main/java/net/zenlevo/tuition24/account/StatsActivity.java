/*
 * Shows per-lesson statistics in a vertical RecyclerView. onCreate sets up the list and requests
 * the stats. statsCallback stores the result in stats and only then attaches a StatsAdapter, which
 * reads that field directly. A 401 clears the session and finishes the activity, and other errors
 * show a Snackbar; both Up and the toolbar home button go back.
 */
package net.zenlevo.tuition24.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.inschool.inschool.R;

import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.STAT;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatsActivity extends AppCompatActivity {
    @BindView(R.id.stats_view) RecyclerView statsView;

    LoadingDialog progress;
    /**
     * As a field initializer, the callback exists before onCreate enqueues it; it uses progress,
     * which onCreate sets before the request.
     */
    Callback<List<STAT>> statsCallback = new Callback<List<STAT>>() {
        @Override
        public void onResponse(Call<List<STAT>> call, Response<List<STAT>> response) {
            progress.hide();
            if(response.isSuccessful()) {
                stats = response.body();
                showStats();
                return;
            }
            if(response.code() == 401){
                Global.clearSession();
                finish();
            } else {
                ApiError apiError = ErrorParser.parseError(response);
                // Unlike AccountActivity, any non-empty server message is shown, whatever its
                // error code.
                if(apiError.getMessage() != null && !apiError.getMessage().isEmpty()) {
                    showMessage(apiError.getMessage());
                } else {
                    showMessage("Unexpected Error. Please try again");
                }

                Log.i("err", response.raw().toString());
            }
        }

        @Override
        public void onFailure(Call<List<STAT>> call, Throwable t) {
            Log.i("got message", t.getMessage());
            progress.hide();
            showMessage("Unable to connect. Please try again");
        }
    };

    private List<STAT> stats;

    /**
     * The adapter is attached only after stats is assigned, so getItemCount is not called before
     * data arrives.
     */
    private void showStats(){
        StatsAdapter adapter = new StatsAdapter();
        statsView.setAdapter(adapter);
    }

    private void showMessage(String msg)
    {
        final Snackbar conErrorMessage = Snackbar.make(findViewById(R.id.root), msg, Snackbar.LENGTH_SHORT);
        conErrorMessage.show();
    }

    /**
     * Starts this screen from any caller that has a Context.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, StatsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Vertical and not reversed, so the first stat appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,false);

        statsView.setLayoutManager(layoutManager);
        progress = new LoadingDialog(this);
        progress.show();
        ApiClient.apiService.getAccountStats()
                .enqueue(statsCallback);
    }

    @Override
    public boolean onNavigateUp() {
        // onBackPressed runs before super, so Up behaves like the back button.
        onBackPressed();
        return super.onNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow, enabled in onCreate, acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the activity's stats field directly, so replacing that list needs a new adapter or a
     * change notification.
     */
    private class StatsAdapter extends RecyclerView.Adapter<LessonHolder> {
        @Override
        public int getItemCount() {
            return stats.size();
        }

        @Override
        public StatsActivity.LessonHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat, parent, false);
            return new StatsActivity.LessonHolder(view);
        }

        @Override
        public void onBindViewHolder(StatsActivity.LessonHolder holder, int i) {
            STAT stat = stats.get(i);
            holder.nameView.setText("Name : "+ stat.lesson.name);
            holder.startView.setText("Start :"+ stat.getStartTime());
            holder.endView.setText("End :"+ stat.getEndTime());
            // duration is divided by 1000 because formatElapsedTime takes seconds. For example,
            // 3,725,000 becomes 3725 s and shows "1:02:05", and 125,000 shows "02:05"; integer
            // division drops leftover milliseconds, so 1999 counts as 1 s.
            holder.durationView.setText("Duration : "+DateUtils.formatElapsedTime(stat.duration/ 1000));
        }
    }

    /**
     * Caches the four TextViews of item_stat once for each inflated row.
     */
    private class LessonHolder extends RecyclerView.ViewHolder{
        private TextView nameView, startView, endView, durationView;

        public LessonHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.lesson_name);
            startView = itemView.findViewById(R.id.lesson_start);
            endView = itemView.findViewById(R.id.lesson_end);
            durationView = itemView.findViewById(R.id.lesson_duration);
        }
    }
}
