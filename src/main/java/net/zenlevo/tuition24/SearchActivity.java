/*
 * Lets a student search institutes, courses and classrooms by text and open the chosen result.
 * Each edit to the search field restarts a one-second timer. When the timer fires, the query is
 * sent with the current user's id and any request still in flight is cancelled. A successful
 * response builds a new ResultAdapter, which stores the list in the activity's results field. The
 * adapter and its view holders both read that shared list. A tap on a classroom opens the lesson
 * screen at once, while a course or institute first needs a network lookup before the next screen
 * opens.
 */
package net.zenlevo.tuition24;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.Search;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;
import net.zenlevo.tuition24.institute.CoursesActivity;
import net.zenlevo.tuition24.lesson.StudentLRActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.ContextCompat;

public class SearchActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.search_view)
    AppCompatEditText search_view;

    @BindView(R.id.list_search_result)
    RecyclerView list_search_result;

    /**
     * Loading dialog shown around the course and institute lookups; it is created in onCreate, so
     * openCourse and openInstitute rely on onCreate having run.
     */
    LoadingDialog progress;

    /**
     * Result list last handed to a ResultAdapter and read by position in both binding and clicks;
     * null until the first successful search.
     */
    private List<Search> results;
    /**
     * Most recent search request, kept so search() can cancel it before starting the next one.
     */
    private Call<List<Search>> searchCall;

    /**
     * Debounce timer for the search field; afterTextChanged replaces it on every edit.
     */
    private Timer searchTimer = new Timer();

    /**
     * Opens this screen from any context; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * setError(CharSequence, Drawable) needs the icon's bounds already set, so they are taken from
     * its intrinsic size.
     */
    private Drawable getProgressDrawable() {
        Drawable pD = getResources().getDrawable(R.drawable.ic_progress_24dp);
        pD.setBounds(0, 0, pD.getIntrinsicWidth(), pD.getIntrinsicHeight());
        return pD;
    }

    /**
     * Colours the whole text with one span; text must be non-null because its length sets the span
     * end, e.g. "Maths" is coloured from 0 to 5.
     */
    private Spannable highlight(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Gives the activity as a Context inside anonymous callbacks, where this would name the
     * callback.
     */
    private Context asContext() {
        return this;
    }

    /**
     * Fetches the course's channels and opens ChannelsActivity with the course under "COURSE" and
     * the channels under "channels". The dialog is hidden on every outcome. On 401 the preferences
     * and session are cleared and the screen closes. For other errors, only code -3 shows the
     * parsed server message and any other code shows a generic text.
     */
    private void openCourse(final Courses course) {
        progress.show();
        ApiClient.apiService.getDepartmentChannels(course.id).enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                progress.hide();
                if (response.isSuccessful()) {
                    List<Channel> channels = response.body();
                    Log.i("got channels", channels.toString());
                    final Intent goto_channels = new Intent(asContext(), ChannelsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("COURSE", course);
                    // Copied into an ArrayList because putSerializable needs a Serializable, which
                    // the List type does not promise.
                    ArrayList<Channel> allChannels = new ArrayList<>(channels);
                    bundle.putSerializable("channels", allChannels);
                    goto_channels.putExtras(bundle);
                    startActivity(goto_channels);
                } else {
                    // On 401 stored preferences and the session are cleared so the user must log
                    // in again; this screen, which needs the user, closes.
                    if (response.code() == 401) {
                        asContext().getSharedPreferences("preferences", MODE_PRIVATE).edit().clear().apply();
                        showError("Please login");
                        Global.clearSession();
                        finish();
                    } else {
                        ApiError error = ErrorParser.parseError(response);
                        if (error.getCode() == -3) {
                            showError(error.getMessage());
                        } else {
                            showError("Unexpected Error. Please try again");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {
                progress.hide();
                Log.e("Error", "" + t.getMessage());
                t.printStackTrace();
                showError("Unable to connect. Please try again");
            }
        });
    }

    /**
     * Loads the institute's courses for the current user and passes the institute and list to
     * CoursesActivity.start. Errors follow openCourse: 401 clears preferences and session and
     * closes, code -3 shows the parsed message, anything else a generic one.
     * Global.getCurrentUser() must return a user, since its id is read directly.
     */
    private void openInstitute(final Institute institute) {
        progress.show();
        ApiClient.apiService.getStudentCourses(Global.getCurrentUser().id, institute.id).enqueue(new Callback<List<Courses>>() {

            @Override
            public void onResponse(Call<List<Courses>> call, Response<List<Courses>> response) {
                progress.hide();
                if (response.isSuccessful()) {
                    CoursesActivity.start(asContext(), institute, response.body());
                } else {
                    if (response.code() == 401) {
                        asContext().getSharedPreferences("preferences", MODE_PRIVATE).edit().clear().apply();
                        showError("Please login");
                        Global.clearSession();
                        finish();
                    } else {
                        ApiError error = ErrorParser.parseError(response);
                        if (error.getCode() == -3) {
                            showError(error.getMessage());
                        } else {
                            showError("Unexpected Error. Please try again");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Courses>> call, Throwable t) {
                progress.hide();
                Log.e("Error", "" + t.getMessage());
                t.printStackTrace();
                showError("Unable to connect. Please try again");
            }
        });
    }

    /**
     * Runs on the UI thread from the debounce task. An empty field also gets here and sends an
     * empty query.
     */
    private void search(String query) {
        // Drop the previous request so only the latest query delivers results
        try {
            if (searchCall != null)
                searchCall.cancel();
        } catch (Exception ignored) {
        }
        // Global.getCurrentUser() must return a user here; its id is read directly.
        searchCall = ApiClient.apiService.searchStudents(Global.getCurrentUser().id, query);
        searchCall.enqueue(searchCallback);
    }

    /**
     * Shared by every search request. Any response first clears the progress icon from the field.
     * On success a fresh adapter replaces the list. Otherwise the parsed error code picks the
     * toast: -2 and -1 map to fixed texts, while -3 and other codes show the parsed message. If
     * reading the message throws, a generic text is shown instead.
     */
    private Callback<List<Search>> searchCallback = new Callback<List<Search>>() {
        @Override
        public void onResponse(Call<List<Search>> call, Response<List<Search>> response) {
            search_view.setError(null);
            if (response.isSuccessful()) {
                list_search_result.setAdapter(new ResultAdapter(response.body()));
            } else {
                ApiError error = ErrorParser.parseError(response);
                if (error.getCode() == -2) {
                    showError("User not found");
                } else if (error.getCode() == -1) {
                    showError("Invalid Password");
                } else if (error.getCode() == -3) {
                    showError(error.getMessage());
                } else {
                    try {
                        showError(error.getMessage());
                    } catch (Exception ignored) {
                        showError("Unexpected Error occured. Please try again");
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<List<Search>> call, Throwable t) {
            // A request that a newer search cancelled is no connection error.
            if (!call.isCanceled())
                showError("Unable to connect. Please try again");
        }
    };

    /**
     * Short toast on this activity, used for every error this screen reports.
     */
    private void showError(String msg) {
        Toast.makeText(asContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the toolbar's up arrow act like Back, closing this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must follow setContentView so the views to bind already exist.
        ButterKnife.bind(this);

        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        progress = new LoadingDialog(this);

        // Vertical, non-reversed list; the adapter is only set once a search succeeds.
        LinearLayoutManager lm = new LinearLayoutManager(asContext(), RecyclerView.VERTICAL, false);
        list_search_result.setLayoutManager(lm);

        // beforeTextChanged clears any error or progress icon shown in the field, and
        // afterTextChanged restarts the debounce.
        search_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                search_view.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Restart the delay so the search runs one second after typing stops
                searchTimer.cancel();
                // A cancelled java.util.Timer rejects new tasks, so a fresh Timer is made for each
                // edit.
                searchTimer = new Timer();
                // The Timer runs its task on a background thread, so the view work is posted back
                // with runOnUiThread. For example, typing "mat" quickly cancels the tasks for "m"
                // and "ma", so only one request, for "mat", goes out one second after the last
                // key.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            // The progress icon sits in the field's error slot until
                            // searchCallback clears it.
                            search_view.setError("Cheking", getProgressDrawable());
                            // s is the field's live Editable, so the text is read as it is when
                            // the task runs.
                            search(s.toString());
                        });
                    }
                }, 1000);
            }
        });
    }

    /**
     * Binds search results to rows. Its constructor writes the list into the activity's results
     * field, which ResultViewHolder.onClick also reads, so setting a new adapter changes what a
     * tap opens.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        ResultAdapter(List<Search> results) {
            SearchActivity.this.results = results;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_adapter, parent,
                    false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // A null entry, or one holding none of the three items, leaves the row's views
            // unchanged.
            Search result = results.get(position);
            if (result == null) return;
            Institute institute = result.institution;
            Courses course = result.course;
            Channel classroom = result.classroom;
            // Rows show the most specific item present: classroom first, then course, then
            // institute. The type line numbers rows from 1, e.g. position 2 reads "3). Course".
            if (classroom != null) {
                // fit() scales the image to the ImageView's measured size.
                Picasso.get().load(classroom.getImage()).fit().into(holder.logoView);
                holder.nameText.setText(classroom.name);
                holder.subjectsText.setText(classroom.description);
                // Path reads "institute > course > classroom"; an absent institute or course is
                // left out of it.
                CharSequence i = institute == null ? "" : TextUtils.concat(highlight(institute.name, ContextCompat.getColor(asContext(), R.color.colorAccentDark)), " > ");
                CharSequence c = course == null ? "" : TextUtils.concat(highlight(course.name, ContextCompat.getColor(asContext(), R.color.textPrimary)), " > ");
                Spannable r = highlight(classroom.name, ContextCompat.getColor(asContext(), R.color.textSecondary));
                holder.pathText.setText(TextUtils.concat(i, c, r));
                holder.typeText.setText((position + 1) + "). Classroom");
            } else if (course != null) {
                Picasso.get().load(course.getImage()).fit().into(holder.logoView);
                holder.nameText.setText(course.name);
                holder.subjectsText.setText(course.description);
                // A course row's path reads "institute > course".
                Spannable i = highlight(institute.name, ContextCompat.getColor(asContext(), R.color.colorAccentDark));
                Spannable c = highlight(course.name, ContextCompat.getColor(asContext(), R.color.textPrimary));
                holder.pathText.setText(TextUtils.concat(i, " > ", c));
                holder.typeText.setText((position + 1) + "). Course");
            } else if (institute != null) {
                Picasso.get().load(institute.getImage()).fit().into(holder.logoView);
                holder.nameText.setText(institute.name);
                holder.subjectsText.setText(institute.description);
                // An institute row's path is just the institute name.
                Spannable i = highlight(institute.name, ContextCompat.getColor(asContext(), R.color.colorAccentDark));
                holder.pathText.setText(i);
                holder.typeText.setText((position + 1) + "). Institute");
            }
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Holds a row's views and handles its clicks, reading the activity's results at the row's
     * current adapter position.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView logoView;
        protected TextView nameText, subjectsText;
        private TextView pathText, typeText;

        public ResultViewHolder(View itemView) {
            super(itemView);
            pathText = itemView.findViewById(R.id.txt_path);
            typeText = itemView.findViewById(R.id.txt_title_type);
            logoView = itemView.findViewById(R.id.channel_logo);
            nameText = itemView.findViewById(R.id.channel_name);
            subjectsText = itemView.findViewById(R.id.channel_subjects);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap on a null entry does nothing.
            if (results == null || results.get(getAdapterPosition()) == null) return;
            Search result = results.get(getAdapterPosition());
            Institute institute = result.institution;
            Courses course = result.course;
            Channel classroom = result.classroom;
            // A classroom opens the lesson screen directly with the classroom, its institute and a
            // free-access flag.
            if (classroom != null) {
                final Intent intent = new Intent(asContext(), StudentLRActivity.class);
                intent.putExtra("channel", classroom);
                intent.putExtra("INSTITUTE", institute);
                // Free if either the institute or the course allows free access; e.g. a paid
                // institute with a free course gives true.
                boolean isFreeSession = (institute != null && institute.isFreeAccess()) || (course != null && course.isFreeAccess());
                intent.putExtra("isfree", isFreeSession);
                startActivity(intent);
            } else if (course != null) {
                openCourse(course);
            } else if (institute != null) {
                openInstitute(institute);
            }
        }
    }
}
