/*
 * Shows a channel's chapters and their lessons as a list of groups that always stay expanded, and
 * lets an admin add chapters through a dialog. The host activity must implement
 * ChannelChapterListener: onAttach casts the context to it, and messages from this fragment, its
 * dialog and its list adapter all go through that listener. The first view creation calls
 * refresh(), which queues a chapter fetch. onResponse then builds a ChapterLessonAdapter from the
 * result and keeps it, so a rebuilt view reuses it without a new fetch. The host also calls
 * refresh() after each change, and onDetach clears the listener so that late replies are dropped.
 */
package net.zenlevo.tuition24.admin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.inschool.inschool.R;

import java.util.List;

import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelChapterFragment extends Fragment implements Callback<List<Chapter>>, NewChapterFragment.NewChapterListener, Refreshable {

    /**
     * Set in onAttach and cleared in onDetach; the network callbacks treat null as a sign that the
     * fragment is gone.
     */
    private ChannelChapterListener listener;
    Channel channel;
    LoadingDialog loader;

    FragmentManager fragmentManager;

    @BindView(R.id.channel_lesson)
    ExpandableListView lvLessons;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    ChapterLessonAdapter adapter;

    /**
     * The channel travels in the arguments bundle, so onCreate can read it back even when the
     * system recreates the fragment through the default constructor.
     */
    public static ChannelChapterFragment newInstance(Channel channel) {
        ChannelChapterFragment fragment = new ChannelChapterFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showError(String message) {
        listener.onMessage(message);
    }

    /**
     * Bound to the floating button by the generated binding. The target fragment is set as well as
     * the constructor listener, so a dialog rebuilt without that listener can still reach this
     * fragment.
     */
    @OnClick(R.id.fab)
    public void addChapter() {
        NewChapterFragment fragment = new NewChapterFragment(this);
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 0);
        fragment.show(fragmentManager, "fragment_new_schedule");
    }

    @Override
    public void onChapterAdded() {
        // The message has no "Unable", so the host takes it as a change: it sets its result and
        // refreshes every page, which calls refresh() here and reloads the chapter list once.
        listener.onMessage("Topic Added");
    }

    /**
     * Shows the loader and queues the fetch with this fragment as callback; onResponse or
     * onFailure hides the loader again. This relies on onAttach and onCreate having set loader and
     * channel.
     */
    @Override
    public void refresh() {
        loader.show();
        ApiClient.apiService.getAdminChapters(channel.id).enqueue(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loader = new LoadingDialog(context);
        listener = (ChannelChapterListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (Channel) getArguments().getSerializable("channel");
        fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_channel_chapter, container, false);
        ButterKnife.bind(this, v);
        // The adapter outlives the view, so when the view is rebuilt the list is rebound to the
        // kept adapter instead of being fetched again.
        if (adapter == null) refresh();
        else lvLessons.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onFailure(Call<List<Chapter>> call, Throwable t) {
        // A fetch that ends after the screen has gone has no one to tell.
        if (listener == null) return;
        loader.hide();
        listener.onMessage("Unable to fetch data");
        t.printStackTrace();
    }

    @Override
    public void onResponse(Call<List<Chapter>> call, Response<List<Chapter>> response) {
        if (listener == null) return;
        loader.hide();
        if (response.isSuccessful()) {
            Log.i("got",new Gson().toJson(response.body()));
            // With placeholders on, the list gains one blank add-lesson row per chapter and one
            // blank add-chapter group at the end. The host's listener is handed on, so adapter
            // messages reach the host directly.
            adapter = new ChapterLessonAdapter(getContext(), response.body(), true, channel, listener);
            // Lets the EditText in the placeholder rows take focus inside the list.
            lvLessons.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            lvLessons.setAdapter(adapter);
        } else {
            listener.onMessage("Unable to fetch data");
        }
    }

    public interface ChannelChapterListener {
        void onMessage(String message);

        void onChannelUpdated(Channel channel);
    }
}
