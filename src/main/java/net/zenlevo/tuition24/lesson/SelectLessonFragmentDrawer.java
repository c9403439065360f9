/*
 * Lists a channel's chapters and lessons in an expandable list inside a plain Fragment and passes
 * the chosen lesson to a listener. The work is split across lifecycle steps. onCreate reads the
 * "channel" and "isTutor" arguments. onCreateView inflates the lesson-select layout. onViewCreated
 * binds the views, shows a loading indicator and requests either all chapter lessons (for tutors)
 * or the chapters. The Retrofit callbacks hide the indicator and then fill the list or report an
 * error. Because onCreate runs before onViewCreated, channel and isTutor are set before the
 * request is built. The listener must be set before the fragment is added.
 */
package net.zenlevo.tuition24.lesson;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.inschool.inschool.R;

import java.util.List;

import net.zenlevo.tuition24.admin.ChapterListAdapter;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Retrofit callback and child-click handler, so the request result and the taps
 * all arrive on this instance.
 */
public class SelectLessonFragmentDrawer extends Fragment implements Callback<List<Chapter>>, ExpandableListView.OnChildClickListener {
    public static String TAG = SelectLessonFragmentDrawer.class.getName();
    /**
     * Receives errors and selections; it is read without a null check.
     */
    LessonSelectionListener listener;
    @BindView(R.id.channel_lesson)
    ExpandableListView lvLessons;
    @BindView(R.id.root)
    ViewGroup root;
    /**
     * Stays null until a successful response arrives, and child taps read from it.
     */
    ChapterListAdapter adapter;
    LoadingDialog progress;
    Channel channel;
    boolean isTutor;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding needs the view inflated in onCreateView, which is why it happens here rather
        // than in onCreate.
        ButterKnife.bind(this, view);
        lvLessons.setOnChildClickListener(this);
        progress = new LoadingDialog(getContext());
        progress.show();
        Call<List<Chapter>> call = null;
        if (isTutor) {
            call = ApiClient.apiService.getChapterLessonsAll(channel.id);
        } else {
            call = ApiClient.apiService.getChapters(channel.id);
        }
        // Runs the request in the background; onResponse or onFailure follows on the main thread.
        call.enqueue(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must hold a serializable Channel under "channel", because
        // onViewCreated reads channel.id.
        channel = (Channel) getArguments().getSerializable("channel");
        // A missing "isTutor" key reads as false, which selects the getChapters endpoint.
        isTutor = getArguments().getBoolean("isTutor");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lesson_select, container, false);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // groupPosition picks the chapter and childPosition the lesson within it, both from the
        // list the adapter was built with.
        Lesson lessonSelected = adapter.getChild(groupPosition, childPosition);
        // Attaches the parent chapter so the receiver knows which chapter the lesson came from.
        lessonSelected.chapter = adapter.getGroup(groupPosition);
        if (lessonSelected != null) {
            listener.onLessonSelected(lessonSelected);
        }
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public void onFailure(Call<List<Chapter>> call, Throwable t) {
        progress.hide();
        listener.onError("Unable to connect");
    }

    @Override
    public void onResponse(Call<List<Chapter>> call, Response<List<Chapter>> response) {
        progress.hide();
        // The fragment may be removed before the reply arrives; once detached, requireContext
        // would throw, so the result is dropped.
        if (!isAdded())
            return;
        // Only 2xx responses fill the list; any other status is reported through the listener.
        if (response.isSuccessful()) {
            Log.i("got", new Gson().toJson(response.body()));
            adapter = new ChapterListAdapter(requireContext(), response.body(), false, null, null);
            lvLessons.setAdapter(adapter);
        } else {
            listener.onError("Unable to fetch data");
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SelectLessonFragmentDrawer setListener(LessonSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public interface LessonSelectionListener {
        void onError(String errorMessage);

        void onLessonSelected(Lesson lesson);
    }
}
