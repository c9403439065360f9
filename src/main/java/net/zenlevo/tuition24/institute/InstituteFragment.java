/*
 * Shows the institutes passed in its arguments as a searchable list, optionally narrowed to the
 * user's own institutes. onAttach captures the host as listener and onCreate reads and trims the
 * list. onViewCreated then builds the adapter from both, and every edit in the search box runs the
 * adapter's filter. The search button toggles the search bar. Opening it shows the bar, focuses
 * the box and raises the keyboard. Closing it clears the text, which refilters to the full list,
 * then hides the bar and drops the keyboard. The host activity must implement
 * OnInstituteInteractionListener, or attaching throws.
 */
package net.zenlevo.tuition24.institute;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.helpers.libraries.DividerItemDecoration;

/**
 * A fragment showing a searchable list of institutes.
 */
public class InstituteFragment extends Fragment {


    /**
     * ButterKnife fills these view fields in onCreateView. They are null before that, so code that
     * may run earlier must check them, as setSearchText does.
     */
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.btn_start_search)
    ImageView btnStartSearch;
    @BindView(R.id.close_keyboard)
    ImageView clearAndClose;
    @BindView(R.id.searchparent)
    LinearLayout searchParent;
    @BindView(R.id.edt_search)
    EditText edtSearch;

    /**
     * Created in onViewCreated, along with the filter that the search box drives.
     */
    private InstitutesAdapter adapter;
    private ArrayList<Institute> institutes;
    private OnInstituteInteractionListener listener;
    /**
     * Read from the arguments in onCreate. When true, the list keeps only institutes with
     * my_institution set.
     */
    private boolean isMyInstitute;

    @SuppressWarnings("unused")
    public static InstituteFragment newInstance(ArrayList<Institute> institutes, boolean isMyInstitute) {
        InstituteFragment fragment = new InstituteFragment();
        Bundle args = new Bundle();
        args.putSerializable("INSTITUTELIST", institutes);
        args.putBoolean("isMyInstitute", isMyInstitute);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        // Binding fills the annotated fields before onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Uses institutes and listener set in onCreate and onAttach, which both run before this
        // method in the fragment lifecycle.
        adapter = new InstitutesAdapter(institutes, listener, isMyInstitute);
        recyclerView.setAdapter(adapter);

        // One filter for the box, so a later text's result is published after an earlier one's.
        final Filter filter = adapter.createFilter();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change filters the full list, so an empty text shows every institute again.
                filter.filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once when the host lacks the callback, since the adapter's click
        // handlers call the listener without a null check.
        if (context instanceof InstituteFragment.OnInstituteInteractionListener) {
            listener = (InstituteFragment.OnInstituteInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment has to be created through
        // newInstance.
        isMyInstitute = getArguments().getBoolean("isMyInstitute");
        institutes = (ArrayList<Institute>) getArguments().getSerializable("INSTITUTELIST");

        // Keep only the user's own institutes
        if (isMyInstitute) {
            // Removing through the iterator deletes entries during the walk without a
            // ConcurrentModificationException.
            Iterator<Institute> iter = institutes.iterator();
            while (iter.hasNext()) {
                Institute i = iter.next();
                if (!i.my_institution) iter.remove();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity it has left.
        listener = null;
    }

    public interface OnInstituteInteractionListener {
        void onInstituteInteraction(Institute item, boolean openInfo);
    }

    @OnClick({R.id.close_keyboard})
    public void onClearAndClose() {
        hideKeyboard(getActivity());
    }

    @OnClick({R.id.btn_start_search})
    public void onStartSearch() {

        // The bar's visibility holds the toggle state. Anything other than VISIBLE counts as
        // closed.
        if (searchParent.getVisibility() != View.VISIBLE) {
            searchParent.setVisibility(View.VISIBLE);
            clearAndClose.setVisibility(View.VISIBLE);
            btnStartSearch.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            edtSearch.requestFocus();
            showKeyboard();
        } else {
            // Clearing the text fires the watcher, which filters with an empty query and brings
            // back the full list.
            edtSearch.setText("");
            searchParent.setVisibility(View.GONE);
            clearAndClose.setVisibility(View.GONE);
            btnStartSearch.setImageResource(android.R.drawable.ic_menu_search);
            hideKeyboard(getActivity());
        }
    }

    public void hideKeyboard(Activity activity) {
        // When nothing has focus, a new view stands in so there is still a view to take a window
        // token from.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setSearchText(String toSearch) {
        // Before the view is bound this does nothing. Otherwise, setting the text fires the
        // watcher and filters the list.
        if (edtSearch != null) edtSearch.setText(toSearch);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles, so calling it while the keyboard is already up may hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
