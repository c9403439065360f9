package net.zenlevo.tuition24;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zenlevo.tuition24.Utills.AppUtils;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Ltoken;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the share tokens of one lesson and creates new ones with an expiry picked in a date-time
 * dialog. The lesson comes only from the extras that start() writes.
 */
public class TokenManageActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list_tokens)
    RecyclerView listTokens;
    @BindView(R.id.btn_get_link)
    View btnGetLink;

    private List<Ltoken> tokens = new ArrayList<>();
    private TokenAdapter adapter;
    LoadingDialog progress;

    /**
     * These extra keys must match the ones read by getLessonId() and getLessonName().
     */
    public static void start(Context context, int lessonid, String lessonname) {
        Intent i = new Intent(context, TokenManageActivity.class);
        i.putExtra("arglessonid", lessonid);
        i.putExtra("arglessonname", lessonname);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_manage);
        ButterKnife.bind(this);

        btnGetLink.setVisibility(View.VISIBLE);

        // Without a lesson name the toolbar falls back to a fixed title.
        if (getLessonName() != null) {
            toolbar.setTitle(getLessonName());
        } else {
            toolbar.setTitle("Link Setting");
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView.LayoutManager columnLayout = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        listTokens.setLayoutManager(columnLayout);
        adapter = new TokenAdapter();
        listTokens.setAdapter(adapter);


        // The loading dialog must exist before fetchTokens(), which shows it at once.
        progress = new LoadingDialog(getActivityContext());
        fetchTokens();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_join, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_join) {
            showGetLinkDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // item_join is hidden every time the menu is prepared, so btn_get_link is the way the link
        // dialog opens.
        menu.findItem(R.id.item_join).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    private void showGetLinkDialog() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(getActivityContext());
        builder.setMessage(Html.fromHtml("<font color='#000000'>Set an expiry date and time for the link here. Please set a minimum of 10 minutes.</font>"));
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            Date d = new Date();
            // The date-time dialog fills d with a span from now, not a timestamp. A time 25
            // minutes ahead gives 1,500,000 ms, which is 25 mints, and the request goes out. A
            // time 5 minutes ahead, or one already passed (a negative span), shows the toast.
            createDateTimeDialog(d, () -> {
                long mints = d.getTime() / (60 * 1000);
                if (mints < 10) {
                    showToast("Please, set minimum 10 mints");
                } else {
                    progress.show();
                    // What is sent is the span in milliseconds, not an absolute time.
                    ApiClient.apiService.createLessonToken(getLessonId(), getLessonName(), d.getTime()).enqueue(linkCallback);
                }
            }).show();
        });
        Dialog d = builder.show();
        if (d != null) {
            Window window = d.getWindow();
            int color = Color.parseColor("#FAFAFA");
            window.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    @OnClick(R.id.btn_get_link)
    public void onClkTokenGet() {

        showGetLinkDialog();
    }

    private Dialog createDateTimeDialog(Date d, Runnable onok) {
        Dialog dialog = new Dialog(getActivityContext());
        dialog.setContentView(R.layout.dialog_date_time);
        dialog.setTitle("Set Date Time");

        DatePicker dpd = dialog.findViewById(R.id.datePicker);
        TimePicker tpd = dialog.findViewById(R.id.timePicker);
        // The span is measured from when this dialog was built, not from the OK press. setMinDate
        // only blocks earlier days, so an earlier hour today still gives a negative span.
        Date currdate = new Date();
        dpd.setMinDate(currdate.getTime());

        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {

            // set() below leaves seconds and milliseconds at their values when OK is pressed.
            Calendar dt = Calendar.getInstance();

            // getHour() and getMinute() exist only from API 23; older releases use the deprecated
            // getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dt.set(dpd.getYear(), dpd.getMonth(), dpd.getDayOfMonth(), tpd.getHour(), tpd.getMinute());
            } else {
                dt.set(dpd.getYear(), dpd.getMonth(), dpd.getDayOfMonth(), tpd.getCurrentHour(), tpd.getCurrentMinute());
            }

            // d receives the span in milliseconds from now until the chosen date and time
            Date date = dt.getTime();
            long milis = date.getTime() - currdate.getTime();
            d.setTime(milis);
            dialog.dismiss();
            onok.run();
        });

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());

        return dialog;
    }

    private final Callback<List<Ltoken>> tokensCallback = new Callback<List<Ltoken>>() {
        @Override
        public void onResponse(Call<List<Ltoken>> call, Response<List<Ltoken>> response) {
            // Progress is hidden first, so every outcome, error branches included, ends the
            // loading state.
            progress.hide();
            if (response.isSuccessful()) {
                try {
                    // The list is cleared before the body is added, so if adding throws, the list
                    // is left empty.
                    tokens.clear();
                    tokens.addAll(response.body());
                    adapter.notifyDataSetChanged();
                } catch (Exception ignored) {

                }
            } else if (response.code() == 401) {
                // A 401 ends the session and returns to MainActivity. getActivityContext() is this
                // activity, so the cast finishes this screen.
                Global.clearSession();
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                ((Activity) getActivityContext()).finish();
                startActivity(intent);
            } else {
                ApiError error = ErrorParser.parseError(response);
                // Only code -3 shows the server's parsed message; every other error gets the
                // generic text.
                if (error.getCode() == -3) {
                    showToast(error.getMessage());
                } else {
                    showToast("Unexpected Error. Please try again");
                }
            }
        }

        @Override
        public void onFailure(Call<List<Ltoken>> call, Throwable t) {
            progress.hide();
            showToast("Unable to connect. Please try again");
        }
    };

    private void fetchTokens() {
        progress.show();
        ApiClient.apiService.getLessonTokens(getLessonId()).enqueue(tokensCallback);
    }

    private final Callback<Ltoken> linkCallback = new Callback<Ltoken>() {
        @Override
        public void onResponse(Call<Ltoken> call, Response<Ltoken> response) {
            progress.hide();
            if (response.isSuccessful()) {
                try {
                    // A new token is not inserted locally. The whole list is reloaded instead,
                    // which shows the loading dialog again.
                    fetchTokens();
                } catch (Exception ignored) {

                }
            } else if (response.code() == 401) {
                Global.clearSession();
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                ((Activity) getActivityContext()).finish();
                startActivity(intent);
            } else {
                ApiError error = ErrorParser.parseError(response);
                if (error.getCode() == -3) {
                    showToast(error.getMessage());
                } else {
                    showToast("Unexpected Error. Please try again");
                }
            }
        }

        @Override
        public void onFailure(Call<Ltoken> call, Throwable t) {
            progress.hide();
            showToast("Unable to connect. Please try again");
        }
    };

    private void showToast(String message) {
        Toast.makeText(getActivityContext(), message, Toast.LENGTH_SHORT).show();
    }

    private int getLessonId() {
        // Returns -1 when the activity was opened without the lesson id extra.
        return getIntent().getIntExtra("arglessonid", -1);
    }

    private String getLessonName() {
        return getIntent().getStringExtra("arglessonname");
    }


    private class TokenViewHolder extends RecyclerView.ViewHolder {
        private TextView linkText;
        private TextView updatedText;
        private TextView expireText;
        private View btnshare;

        public TokenViewHolder(View itemView) {
            super(itemView);
            linkText = itemView.findViewById(R.id.token_link);
            updatedText = itemView.findViewById(R.id.token_updated);
            expireText = itemView.findViewById(R.id.token_expire);
            btnshare = itemView.findViewById(R.id.clk_share);

            // The token is read from tokens at click time, so it follows the list as last
            // reloaded.
            btnshare.setOnClickListener(v -> AppUtils.shareAppLink(getActivityContext(),getLessonName(),tokens.get(getAdapterPosition()).token));
        }
    }

    private class TokenAdapter extends RecyclerView.Adapter<TokenViewHolder> {

        @Override
        public int getItemCount() {
            return tokens.size();
        }

        @Override
        public void onBindViewHolder(TokenViewHolder holder, int position) {

            final Ltoken token = tokens.get(position);
            holder.linkText.setText(token.token);
            holder.updatedText.setText("Created :- " + token.getUpdated_at());
            holder.expireText.setText("Ends :- " + token.getExpires());

        }

        @Override
        public TokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_token, parent, false);
            return new TokenViewHolder(view);
        }
    }

    private Context getActivityContext() {
        return this;
    }
}
