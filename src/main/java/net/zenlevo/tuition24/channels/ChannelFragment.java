/*
 * Lists channels in a RecyclerView with a search box that filters them as the user types.
 * newInstance stores the channel list, a my-channels flag, an institute and a course in the
 * arguments. onCreate copies the list and drops entries this user should not see, and onCreateView
 * gives the result to a ChannelAdapter along with the host's ChannelFragmentListener. A toolbar
 * button toggles the search bar, and updateChannel and setSearchText let the host change a
 * channel's status or the query from outside.
 */
package net.zenlevo.tuition24.channels;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.helpers.libraries.DividerItemDecoration;

public class ChannelFragment extends Fragment {

    /**
     * A private, filtered copy of the argument list; updateChannel edits its entries in place.
     */
    private ArrayList<Channel> channels;
    private Institute institute;
    private Courses course;
    private ChannelFragmentListener listener;
    private ChannelAdapter adapter;
    @BindView(R.id.btn_start_search)
    ImageView btnStartSearch;
    @BindView(R.id.close_keyboard)
    ImageView clearAndClose;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    /**
     * True when the list shows the user's own channels; private channels are kept only in that
     * case.
     */
    boolean isMyChannel;
    @BindView(R.id.searchparent)
    LinearLayout searchParent;

    public static ChannelFragment newInstance(ArrayList<Channel> channels, boolean isMyChannel, Institute institute, Courses course) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putSerializable("channels", channels);
        args.putBoolean("isMyChannel", isMyChannel);
        args.putSerializable("institute", institute);
        args.putSerializable("courses", course);
        fragment.setArguments(args);
        return fragment;
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the callbacks fails here, at attach time.
        if (context instanceof ChannelFragmentListener) {
            listener = (ChannelFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The list is copied so the removals below change only this fragment's list, not the
            // ArrayList held in the arguments.
            channels = new ArrayList<>((ArrayList<Channel>) getArguments().getSerializable("channels"));
            isMyChannel = getArguments().getBoolean("isMyChannel");
            institute = (Institute) getArguments().getSerializable("institute");
            course = (Courses) getArguments().getSerializable("courses");

            Iterator<Channel> i = channels.iterator();
            // Global.isTutor is part of the loop test. For a tutor, every channel whose isTutor()
            // is false is removed; for anyone else the loop does nothing.
            while (Global.isTutor && i.hasNext()) {
                Channel channel = i.next();
                if (!channel.isTutor()) i.remove();
            }

            // Outside the user's own list, channels whose visibility is "private" in any letter
            // case, e.g. "Private", are removed.
            if (!isMyChannel) {
                i = channels.iterator();
                while (i.hasNext()) {
                    Channel c = i.next();
                    if (c.visibility.equalsIgnoreCase("private"))
                        i.remove();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        ButterKnife.bind(this, view);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the filtered list, isMyChannel and the host listener for actions on
        // rows.
        adapter = new ChannelAdapter(this.institute, this.course, this.channels, listener, this.isMyChannel);
        recyclerView.setAdapter(adapter);

        // One filter for the box, so a later text's result is published after an earlier one's.
        final Filter filter = adapter.getFilter();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, final int before, final int count) {
                // Every edit reruns the filter with the full current text, including setText calls
                // from onStartSearch and setSearchText.
                filter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.close_keyboard)
    public void onClearAndClose() {
        hideSoftKeyboard(getActivity());
    }

    @OnClick(R.id.btn_start_search)
    public void onStartSearch() {
        // The bar's visibility is the toggle state. When hidden, the bar opens, the box takes
        // focus and the keyboard is forced up. When visible, the text is cleared, which refilters
        // with an empty query, then the bar and keyboard are hidden and the search icon comes
        // back.
        if (searchParent.getVisibility() != View.VISIBLE) {
            searchParent.setVisibility(View.VISIBLE);
            clearAndClose.setVisibility(View.VISIBLE);
            btnStartSearch.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            edtSearch.requestFocus();
            showSoftKeyboard();
        } else {
            // Hide and clear search bar
            edtSearch.setText("");
            searchParent.setVisibility(View.GONE);
            clearAndClose.setVisibility(View.GONE);
            btnStartSearch.setImageResource(android.R.drawable.ic_menu_search);
            hideSoftKeyboard(getActivity());
        }
    }

    /**
     * Uses the focused view's window token. With nothing focused, a new unattached View is created
     * so getWindowToken() has a receiver.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();

        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Finds the first listed channel with the same id, copies only its status and redraws the
     * whole list. Does nothing before onCreateView has made the adapter, or when no id matches.
     */
    public void updateChannel(Channel channel) {
        if (adapter != null && channels != null) {
            for (Channel c : channels) {
                if (c.id == channel.id) {
                    c.status = channel.status;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Ignored until the view is bound. After that, the text change triggers filtering just as
     * typing would.
     */
    public void setSearchText(final String text) {
        if(edtSearch != null){
            edtSearch.setText(text);
        }
    }

    /**
     * Callbacks the host activity must implement. The listener is handed to ChannelAdapter, and
     * each method takes the channel concerned.
     */
    public interface ChannelFragmentListener {
        void showChannelDetails(Channel channel);

        void openStudentView(Channel channel);

        void shareChannel(Channel channel);

        void manageSubscribers(Channel channel);

        void openSettings(Channel channel);

        void joinChannel(Channel channel);

        void onChannelClick(Channel channel);

        void showLessonPicker(Channel channel);

        void openTokens(Channel channel);
    }
}
