/*
 * Backs the chapter list of ChannelChapterFragment: each chapter is a group and its lessons are
 * the children. Every row wires its own buttons for adding, deleting, publishing, opening the
 * token screen and loading view statistics. With placeholders on, a null lesson ends each
 * chapter's list and a null chapter ends the group list; the views turn those nulls into blank
 * rows with a name field and an add button. Each action shows the shared loader, queues a request
 * and leaves one of the callbacks to hide it. Deletes and statistics remember the touched row in
 * selectedGroup, selectedChild or selectedLesson so the reply can update that row. Adds only
 * report a message and rely on the host's refresh to rebuild the list.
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
import android.widget.ExpandableListView;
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

public class ChapterLessonAdapter extends BaseExpandableListAdapter implements Callback<ApiResult> {

    private ChannelChapterFragment.ChannelChapterListener listener;
    private Channel channel;
    private AlertDialog dialog;
    /**
     * The lesson whose statistics were last requested; the stats reply is written into it.
     */
    private Lesson selectedLesson;

    private boolean darkText = false;
    /**
     * Indexes of the chapter or lesson last confirmed for deletion; the delete callbacks remove
     * the item at these positions.
     */
    private int selectedGroup = 0;
    private int selectedChild = 0;

    /**
     * A successful reply lands in selectedLesson.lessonSTAT, and notifyDataSetChanged makes
     * getChildView show views, students and duration for that row. A failed status reports
     * "Internal Server Error", which has no "Unable" in it, so it also makes the host refresh
     * every page.
     */
    private Callback<LessonSTAT> lessonStatCallback = new Callback<LessonSTAT>() {
        @Override
        public void onFailure(Call<LessonSTAT> call, Throwable t) {
            loader.hide();
            listener.onMessage("Unable to Connect");
            t.printStackTrace();
        }

        @Override
        public void onResponse(Call<LessonSTAT> call, Response<LessonSTAT> response) {
            loader.hide();
            if (response.isSuccessful()) {
                if (selectedLesson != null) {
                    selectedLesson.lessonSTAT = response.body();
                    notifyDataSetChanged();
                }
            } else
                listener.onMessage("Internal Server Error");
        }
    };

    /**
     * Publishing is requested from showPublishDialog. When the returned lesson says it is
     * published, the token screen opens straight away, with no list refresh.
     */
    private Callback<Lesson> publishCallback = new Callback<Lesson>() {
        @Override
        public void onFailure(Call<Lesson> call, Throwable t) {
            loader.hide();
            listener.onMessage("Unable to Connect");
            t.printStackTrace();
        }

        @Override
        public void onResponse(Call<Lesson> call, Response<Lesson> response) {
            loader.hide();
            if (response.isSuccessful()) {
                Lesson lesson = response.body();
                if (lesson.published) openTokenManager(lesson.id, lesson.name);
            } else
                listener.onMessage("Internal Server Error");
        }
    };

    /**
     * On success the lesson at selectedGroup and selectedChild is removed locally and the list is
     * redrawn. No host message is sent, so nothing is fetched again. A failure only hides the
     * loader.
     */
    private Callback<ApiResult> deleteLessonCallback = new Callback<ApiResult>() {
        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            loader.hide();
        }

        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            if (response.isSuccessful()) {
                chapters.get(selectedGroup).lessons.remove(selectedChild);
                notifyDataSetChanged();
            }
            loader.hide();
        }
    };

    /**
     * Works like the lesson delete: the chapter at selectedGroup is removed from the local list,
     * which also drops its lessons from view.
     */
    private Callback<ApiResult> deleteChapterCallback = new Callback<ApiResult>() {
        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            loader.hide();
        }

        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            if (response.isSuccessful()) {
                chapters.remove(selectedGroup);
                notifyDataSetChanged();
            }
            loader.hide();
        }
    };

    Context context;
    List<Chapter> chapters;

    LoadingDialog loader;
    LayoutInflater inflater;

    /**
     * The list is copied into a new ArrayList, so the trailing null group goes into the adapter's
     * own list. The null lessons go into the lesson lists of the Chapter objects passed in.
     * Example: two chapters with 3 and 0 lessons become three groups; the first two have 4 and 1
     * children, and the third is the add-chapter row.
     */
    public ChapterLessonAdapter(Context context, List<Chapter> chapters, boolean addplaceholders, Channel channel, ChannelChapterFragment.ChannelChapterListener listener) {
        this.context = context;
        this.chapters = new ArrayList<>(chapters);
        loader = new LoadingDialog(context);
        this.listener = listener;
        this.channel = channel;

        if (addplaceholders) {
            for (Chapter chapter : this.chapters)
                chapter.lessons.add(null);
            this.chapters.add(null);
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Closes the soft keyboard for whichever view has focus. The context must be an Activity for
     * this to work; any exception, including a failed cast, is swallowed.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        try {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for the lesson to be published before its tokens can be managed. Publish queues
     * publishLesson with publishCallback, which opens the token screen once the reply says the
     * lesson is published. Any earlier dialog kept in the dialog field is dismissed first, so only
     * one is shown at a time.
     */
    private void showPublishDialog(final int lessonId, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml("<font color='#000000'>Please publish the lesson before requesting a link.</font>"));
        builder.setPositiveButton("Publish", (dialog, which) -> {
            dialog.dismiss();
            loader.show();
            ApiClient.apiService.publishLesson(lessonId).enqueue(publishCallback);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        if (this.dialog != null)
            this.dialog.dismiss();
        this.dialog = builder.show();
        // The window exists only after show(), so the background is set afterwards.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FAFAFA")));
    }

    private void openTokenManager(int lessonId, String lessonName) {
        TokenManageActivity.start(context, lessonId, lessonName);
    }

    @Override
    public Chapter getGroup(int i) {
        return chapters.get(i);
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    /**
     * Positions double as ids; hasStableIds returns false, so the list does not rely on them
     * across data changes.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView. It also expands the group every
        // time it is drawn, so every chapter, the add-chapter row included, stays open.
        View v = inflater.inflate(R.layout.item_chapter, parent, false);
        ((ExpandableListView) parent).expandGroup(groupPosition);

        TextView tvName = v.findViewById(R.id.chapter);
        View chapterParent = v.findViewById(R.id.parent_chapter);
        EditText etName = v.findViewById(R.id.add_chapter);
        LinearLayout placeholderParent = v.findViewById(R.id.add_parent);
        View delete = v.findViewById(R.id.delete);

        if (this.darkText)
            tvName.setTextColor(Color.BLACK);
        // A null group is the add-chapter placeholder, which shows only the name field and the add
        // button. A real chapter shows as "name (id)", for example "Algebra (12)".
        if (getGroup(groupPosition) != null) {
            chapterParent.setVisibility(View.VISIBLE);
            placeholderParent.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            tvName.setText(getGroup(groupPosition).name + " (" + getGroup(groupPosition).id + ")");
        } else {
            delete.setVisibility(View.GONE);
            chapterParent.setVisibility(View.GONE);
            placeholderParent.setVisibility(View.VISIBLE);
        }

        // Adding goes through this adapter's own callback, which only posts a message. The host
        // then fetches again, and the fragment swaps in a new adapter holding the new chapter.
        v.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etName.getText().toString().equals("")) {
                    etName.setError("Please enter a Chapter name");
                } else {
                    loader.show();
                    int channelId = channel.id;
                    hideKeyboard();
                    ApiClient.apiService.createChapter(channelId, etName.getText().toString()).enqueue(ChapterLessonAdapter.this);
                }
            }
        });

        v.findViewById(R.id.delete).setOnClickListener((View view) -> {
            hideKeyboard();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_alert));
            builder.setMessage(context.getString(R.string.alert_before_delete));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(android.R.string.yes, (dialog, which1) -> {
                loader.show();
                // The position is captured when the user confirms, and deleteChapterCallback
                // removes the chapter by it.
                selectedGroup = groupPosition;
                ApiClient.apiService.deleteChapter(getGroup(groupPosition).id).enqueue(deleteChapterCallback);
                dialog.dismiss();
            });

            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        });

        return v;
    }

    @Override
    public int getChildrenCount(int i) {
        // The null placeholder group (add a chapter) has no children: it has no chapter to add a
        // lesson to.
        return chapters.get(i) != null ? chapters.get(i).lessons.size() : 0;
    }

    @Override
    public Lesson getChild(int groupPosition, int childPosition) {
        // The placeholder group has no lesson list, so null is returned for it. In a real chapter
        // the last child is null when placeholders are on.
        return getGroup(groupPosition) != null ? getGroup(groupPosition).lessons.get(childPosition) : null;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_lesson, parent, false);

        LinearLayout placeholderParent = v.findViewById(R.id.add_parent);
        EditText addlesson = v.findViewById(R.id.add_lesson);
        TextView lesson = v.findViewById(R.id.lesson);
        View manageToken = v.findViewById(R.id.mng_token);
        View delete = v.findViewById(R.id.delete);

        // Published lessons go straight to the token screen; unpublished ones get the publish
        // dialog first.
        manageToken.setOnClickListener(view -> {
            if (getChild(groupPosition, childPosition).published)
                openTokenManager(getChild(groupPosition, childPosition).id, getChild(groupPosition, childPosition).name);
            else
                showPublishDialog(getChild(groupPosition, childPosition).id, getChild(groupPosition, childPosition).name);
        });
        // The token and statistics buttons appear only on real lesson rows, never on the
        // add-lesson row.
        manageToken.setVisibility(channel != null && getChild(groupPosition, childPosition) != null ? View.VISIBLE : View.GONE);

        TextView total_duration = v.findViewById(R.id.total_duration);
        TextView total_students = v.findViewById(R.id.total_students);
        TextView total_views = v.findViewById(R.id.total_views);
        View parent_stat = v.findViewById(R.id.parent_stat);

        // Statistics show only after the stats button has fetched them for this lesson.
        if (getChild(groupPosition, childPosition) != null && getChild(groupPosition, childPosition).lessonSTAT != null) {
            parent_stat.setVisibility(View.VISIBLE);
            total_views.setText(String.valueOf(getChild(groupPosition, childPosition).lessonSTAT.totalViews));
            total_students.setText(String.valueOf(getChild(groupPosition, childPosition).lessonSTAT.totalStudents));
            total_duration.setText(String.valueOf(getChild(groupPosition, childPosition).lessonSTAT.getTotalDuration()));
        } else {
            parent_stat.setVisibility(View.GONE);
        }

        View manageStat = v.findViewById(R.id.mng_stat);
        manageStat.setOnClickListener(view -> {
            loader.show();
            selectedLesson = getChild(groupPosition, childPosition);
            ApiClient.apiService.getLessonStats(selectedLesson.id).enqueue(lessonStatCallback);
        });
        manageStat.setVisibility(channel != null && getChild(groupPosition, childPosition) != null ? View.VISIBLE : View.GONE);

        if (this.darkText)
            lesson.setTextColor(Color.BLACK);

        if (getChild(groupPosition, childPosition) != null) {
            lesson.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            lesson.setText(getChild(groupPosition, childPosition).name + " (" + getChild(groupPosition, childPosition).id + ")");
            placeholderParent.setVisibility(View.GONE);
        } else {
            lesson.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            placeholderParent.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.add).setOnClickListener((View view) -> {
            if (addlesson.getText().toString().equals("")) {
                addlesson.setError("Please enter a lesson name");
            } else {
                loader.show();
                // The add-lesson row appears only under real chapters, because getChildrenCount
                // gives the placeholder group no children; getGroup is therefore not null here.
                int chapterId = getGroup(groupPosition).id;
                hideKeyboard();
                // The current time is sent with the new lesson. Inside the lambda, this is the
                // adapter, so its onResponse handles the reply just as it does for a new chapter.
                ApiClient.apiService.addLesson(chapterId, addlesson.getText().toString(), new Date()).enqueue(this);
            }
        });

        v.findViewById(R.id.delete).setOnClickListener((View view) -> {
            hideKeyboard();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_alert));
            builder.setMessage(context.getString(R.string.alert_before_delete));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Record the target indexes before queueing; deleteLessonCallback removes by them.
                // The loader blocks a second delete until the reply.
                loader.show();
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                ApiClient.apiService.deleteLesson(getChild(groupPosition, childPosition).id).enqueue(deleteLessonCallback);
                dialog.dismiss();
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        });
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Shared by chapter and lesson adds. A connection failure reports "Unable to connect" and
     * leaves the list as it was.
     */
    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {
        loader.hide();
        listener.onMessage("Unable to connect");
    }

    /**
     * Success posts "Added Successfully", which has no "Unable" in it, so the host refreshes every
     * page and the chapter fragment rebuilds the list with the new item. A failed status posts a
     * message containing "Unable", so nothing is fetched again.
     */
    @Override
    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
        loader.hide();
        listener.onMessage(response.isSuccessful() ? "Added Successfully" : "Unable to add a chapter or lesson");
    }

}
