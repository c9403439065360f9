/*
 * Backs an expandable list of a channel's chapters, with each chapter's lessons as its children.
 * In editable mode, null entries are appended as placeholder rows: one per chapter for adding a
 * lesson and one final group for adding a chapter. Rows for real lessons offer a stats button and
 * a token button. The stats button fetches LessonSTAT into the lesson and redraws the list. The
 * token button opens TokenManageActivity for a published lesson, or first asks to publish it. Add,
 * stats and publish calls go through ApiClient with a shared LoadingDialog, and every outcome is
 * reported as text through the ChannelChapterListener.
 */
package net.zenlevo.tuition24.admin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenlevo.tuition24.TokenManageActivity;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.classes.LessonSTAT;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterListAdapter extends BaseExpandableListAdapter implements Callback<ApiResult> {
    Context context;
    List<Chapter> chapters;
    LayoutInflater inflater;
    LoadingDialog loadingDialog;
    /**
     * The lesson whose stats were last requested; statCallback writes the result into it, so a
     * later tap replaces the target.
     */
    private Lesson selectedLesson;


    /**
     * Never changed in this class, so chapter and lesson names keep their layout colour unless
     * this is set.
     */
    private boolean darkText = false;
    private Channel channel;
    /**
     * Receives every success and error message produced by the adapter.
     */
    private ChannelChapterFragment.ChannelChapterListener listener;

    public ChapterListAdapter(Context context, List<Chapter> chapters, boolean editable, Channel channel, ChannelChapterFragment.ChannelChapterListener listener) {
        this.context = context;
        // Only the outer list is copied. Each Chapter's lessons list is the caller's own object,
        // so the null placeholder below is appended to it as well.
        this.chapters = new ArrayList<>(chapters);
        this.loadingDialog = new LoadingDialog(context);
        this.listener = listener;
        this.channel = channel;
        // null entries stand for the "add lesson" / "add chapter" rows
        if (editable) {
            for (Chapter c : this.chapters) {
                c.lessons.add(null);
            }
            this.chapters.add(null);
        }

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Lesson getChild(int groupPosition, int childPosition) {

        // Returns null for the add-chapter group, and also for the trailing add-lesson placeholder
        // of a real chapter.
        return getGroup(groupPosition) != null ? getGroup(groupPosition).lessons.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, ignoring convertView, so no listener or visibility
        // carries over from an earlier row.
        View v = inflater.inflate(R.layout.item_lesson, parent, false);

        LinearLayout addLesson = (LinearLayout) v.findViewById(R.id.add_parent);
        final EditText lessonName = (EditText) v.findViewById(R.id.add_lesson);

        TextView nameTextView = (TextView) v.findViewById(R.id.lesson);
        View token = v.findViewById(R.id.mng_token);
        v.findViewById(R.id.delete).setVisibility(View.GONE);
        // The button is hidden for placeholders, so getChild here always returns a real lesson
        // when it can be tapped.
        token.setOnClickListener(view -> {
            if(getChild(groupPosition, childPosition).published) {
                openTokenManager(getChild(groupPosition, childPosition).id, getChild(groupPosition, childPosition).name);
            } else {
                showPublishDialog(getChild(groupPosition, childPosition).id, getChild(groupPosition, childPosition).name);
            }

        });

        // Token and stats buttons appear only for real lessons and only when a channel was given.
        token.setVisibility(getChild(groupPosition, childPosition) != null && channel != null ? View.VISIBLE : View.GONE);

        TextView totalDuration = (TextView) v.findViewById(R.id.total_duration);
        TextView totalStudents = (TextView) v.findViewById(R.id.total_students);
        TextView totalViews = (TextView) v.findViewById(R.id.total_views);
        View statParent = v.findViewById(R.id.parent_stat);

        // The stats panel shows once statCallback has stored a LessonSTAT on the lesson and
        // notifyDataSetChanged has redrawn the row.
        if(getChild(groupPosition, childPosition) != null && getChild(groupPosition, childPosition).lessonSTAT != null) {
            statParent.setVisibility(View.VISIBLE);
            totalViews.setText(String.valueOf(getChild(groupPosition, childPosition).lessonSTAT.totalViews));
            totalStudents.setText(String.valueOf(getChild(groupPosition, childPosition).lessonSTAT.totalStudents));
            totalDuration.setText(String.valueOf(getChild(groupPosition, childPosition).lessonSTAT.getTotalDuration()));
        } else {
            statParent.setVisibility(View.GONE);
        }

        View statView = v.findViewById(R.id.mng_stat);
        statView.setOnClickListener(view -> {
            loadingDialog.show();
            selectedLesson = getChild(groupPosition, childPosition);
            // The result arrives in statCallback, which fills selectedLesson and refreshes the
            // list.
            ApiClient.apiService.getLessonStats(selectedLesson.id).enqueue(statCallback);
        });

        statView.setVisibility(getChild(groupPosition, childPosition) != null && channel != null ? View.VISIBLE : View.GONE);


        if(darkText)
            nameTextView.setTextColor(Color.BLACK);

        if (getChild(groupPosition, childPosition) != null) {
            nameTextView.setVisibility(View.VISIBLE);
            // A lesson named Fractions with id 7 shows as "Fractions (7)".
            nameTextView.setText(getChild(groupPosition, childPosition).name+" ("+getChild(groupPosition, childPosition).id+")");

            addLesson.setVisibility(View.GONE);

        } else {
            nameTextView.setVisibility(View.GONE);
            addLesson.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.add).setOnClickListener(view -> {
            if(lessonName.getText().toString().equals("")) {
                lessonName.setError("Please enter a lesson name");
                return;
            }

            loadingDialog.show();

            // The add-lesson row lives under a real chapter, so its group is never null here.
            int chapterId = getGroup(groupPosition).id;

            hideKeyboard();
            // The new lesson is stamped with the current time; the result lands in this adapter's
            // onResponse or onFailure.
            ApiClient.apiService.addLesson(chapterId, lessonName.getText().toString(), new Date()).enqueue(ChapterListAdapter.this);


        });

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The null add-chapter group has no children: it has no chapter to add a lesson to.
        return chapters.get(groupPosition) != null ? chapters.get(groupPosition).lessons.size() : 0;
    }

    @Override
    public Chapter getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_chapter, parent, false);

        TextView nameTextView = (TextView) v.findViewById(R.id.chapter);
        View chapter = v.findViewById(R.id.parent_chapter);
        final EditText chapterName = (EditText) v.findViewById(R.id.add_chapter);
        LinearLayout addChapter = (LinearLayout) v.findViewById(R.id.add_parent);
        View delete = v.findViewById(R.id.delete);

        if(darkText)
            nameTextView.setTextColor(Color.BLACK);

        delete.setVisibility(View.GONE);


        // The null group at the end becomes the add-chapter form; real chapters show "name (id)".
        if (getGroup(groupPosition) != null) {
            chapter.setVisibility(View.VISIBLE);

            addChapter.setVisibility(View.GONE);

            nameTextView.setText(getGroup(groupPosition).name+" ("+getGroup(groupPosition).id+")");
        } else {
            chapter.setVisibility(View.GONE);
            addChapter.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chapterName.getText().toString().equals("")) {
                    chapterName.setError("Please enter a Chapter name");
                    return;
                }

                loadingDialog.show();

                // Reads channel directly, so adding a chapter needs the adapter to have been built
                // with a non-null channel.
                int channelId = channel.id;

                hideKeyboard();
                ApiClient.apiService.createChapter(channelId, chapterName.getText().toString()).enqueue(ChapterListAdapter.this);
            }
        });

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * context must be an Activity for getCurrentFocus; any failure, including a failed cast, is
     * swallowed and the keyboard simply stays.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = ((Activity) context).getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {
        loadingDialog.hide();
        listener.onMessage("Unable to connect");
    }

    /**
     * Serves both addLesson and createChapter, so the messages cannot tell which one was made.
     * Only a message goes back, and the adapter's list is not changed here.
     */
    @Override
    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
        loadingDialog.hide();

        if (response.isSuccessful()) {
            // Success messages go through onMessage too, the same path used for failures.
            listener.onMessage("Added Successfully");
        } else {
            listener.onMessage("Unable to add a chapter or lesson");
        }
    }

    /**
     * On success, the stats are attached to the lesson that was tapped and the list is redrawn to
     * show them.
     */
    private Callback<LessonSTAT> statCallback = new Callback<LessonSTAT>() {
        @Override
        public void onFailure(Call<LessonSTAT> call, Throwable t) {
            loadingDialog.hide();
            listener.onMessage("Unable to Connect");
            t.printStackTrace();
        }

        @Override
        public void onResponse(Call<LessonSTAT> call, Response<LessonSTAT> response) {
            loadingDialog.hide();
            if(response.isSuccessful()) {
                if(selectedLesson != null) {
                    selectedLesson.lessonSTAT = response.body();
                    notifyDataSetChanged();
                }
            } else {
                listener.onMessage("Internal Server Error");
            }
        }
    };

    /**
     * After a successful publish, the token manager opens only if the returned lesson is marked
     * published; otherwise nothing further happens.
     */
    private Callback<Lesson> publishCallback = new Callback<Lesson>() {
        @Override
        public void onFailure(Call<Lesson> call, Throwable t) {
            loadingDialog.hide();
            listener.onMessage("Unable to Connect");
            t.printStackTrace();
        }

        @Override
        public void onResponse(Call<Lesson> call, Response<Lesson> response) {
            loadingDialog.hide();
            if(response.isSuccessful()) {
                Lesson lesson = response.body();
                if(lesson.published) {
                    openTokenManager(lesson.id, lesson.name);
                }
            } else {
                listener.onMessage("Internal Server Error");
            }
        }
    };

    /**
     * The title is HTML-coloured black and the window background set light, so the dialog stays
     * readable over any theme.
     */
    private void showPublishDialog( final int lessonId,final String lessonName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml("<font color='#000000'>Please publish the lesson before requesting a link.</font>"));
        builder.setPositiveButton("Publish", (arg0, arg1) -> {
            arg0.dismiss();
            loadingDialog.show();
            ApiClient.apiService.publishLesson(lessonId).enqueue(publishCallback);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss() );
        // Dismisses any earlier publish dialog first, so at most one is open at a time.
        if(dialog != null)
            dialog.dismiss();
        dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA")));
    }
    /**
     * The publish dialog currently shown, kept so showPublishDialog can close it before opening
     * another.
     */
    private AlertDialog dialog;
    private void openTokenManager(int id, String name) {
        TokenManageActivity.start(context, id, name);
    }
}
