/*
 * Shows a dialog that lists a channel's chapters and their lessons in an expandable list, then
 * passes the lesson the user picks to a listener. onCreateDialog reads the "channel" and "isTutor"
 * arguments, builds the dialog, binds the list view, shows a loading indicator and starts an
 * asynchronous request. Tutors get getChapterLessonsAll and everyone else gets getChapters.
 * onResponse or onFailure hides the indicator and then either installs a ChapterListAdapter or
 * reports an error. Both callbacks and child taps use the listener, so setListener must be called
 * before the dialog is shown.
 */
package net.zenlevo.tuition24.lesson;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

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
public class SelectLessonFragment extends DialogFragment implements Callback<List<Chapter>>, ExpandableListView.OnChildClickListener {
    /**
     * Receives errors and selections; it is read without a null check.
     */
    LessonSelectionListener listener;
    @BindView(R.id.channel_lesson) ExpandableListView lvLessons;
    /**
     * Stays null until a successful response arrives, and child taps read from it.
     */
    ChapterListAdapter adapter;
    LoadingDialog progress;
    Channel channel;
    boolean isTutor;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments bundle must exist and must hold a serializable Channel under "channel",
        // because channel.id is read below.
        channel = (Channel) getArguments().getSerializable("channel");
        // A missing "isTutor" key reads as false, which selects the getChapters endpoint.
        isTutor = getArguments().getBoolean("isTutor");
        Dialog dialog = new Dialog(requireContext());
        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_lesson_select);
        dialog.setTitle("Select a Topic and Lesson");
        // Binding against the dialog finds lvLessons in the content view just set, so it must come
        // after setContentView.
        ButterKnife.bind(this, dialog);
        lvLessons.setOnChildClickListener(this);
        progress = new LoadingDialog(getContext());
        progress.show();
        Call<List<Chapter>> call = null;
        if (isTutor){
            call = ApiClient.apiService.getChapterLessonsAll(channel.id);
        }else{
            call = ApiClient.apiService.getChapters(channel.id);
        }
        // Retrofit runs the request in the background and delivers onResponse or onFailure on the
        // main thread, so the dialog is returned before any data arrives.
        call.enqueue(this);
        return dialog;
    }

    /**
     * Returns this so the call can be chained straight after construction.
     */
    public SelectLessonFragment setListener(LessonSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // groupPosition picks the chapter and childPosition picks the lesson within it, both taken
        // from the list the adapter was built with.
        Lesson lessonSelected = adapter.getChild(groupPosition, childPosition);
        // Attaches the parent chapter so the receiver knows which chapter the lesson belongs to.
        lessonSelected.chapter = adapter.getGroup(groupPosition);
        if (lessonSelected != null){
            listener.onLessonSelected(lessonSelected);
        }
        // Returning true marks the tap as handled, so the list does no default child-click
        // handling.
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
        // The dialog may be dismissed before the reply arrives; once detached, requireContext
        // would throw, so the result is dropped.
        if (!isAdded())
            return;
        // isSuccessful is true only for 2xx status codes; any other status is reported as a fetch
        // error.
        if (response.isSuccessful()){
            // Logs the received chapters as JSON under the tag "got".
            Log.i("got", new Gson().toJson(response.body()));
            adapter = new ChapterListAdapter(requireContext(), response.body(), false, null, null);
            lvLessons.setAdapter(adapter);
        }else{
            listener.onError("Unable to fetch data");
        }
    }

    public interface LessonSelectionListener{
        void onError(String errorMessage);
        void onLessonSelected(Lesson lesson);
    }
}
