/*
 * Shows one pager tab's courses in a RecyclerView, with a search box that can be opened and closed
 * and that filters the list as the user types. onCreate reads the arguments written by newInstance
 * and, for the "my courses" tab, keeps only courses with my_course set. onAttach takes the
 * listener from the host, and onViewCreated combines the two into a CoursesAdapter. The host
 * activity implements CourseSelectionListener, receives course actions through it, and also calls
 * onStartSearch and setSearchText from outside.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.helpers.libraries.DividerItemDecoration;

public class CoursesFragment extends Fragment {
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.btn_start_search)
    ImageView btnStartSearch;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.close_keyboard)
    ImageView clearAndClose;
    @BindView(R.id.searchparent)
    LinearLayout searchParent;
    private CoursesAdapter adapter;
    private Institute institute;
    private boolean myCoursesOnly;

    /**
     * The argument keys "COURSELIST", "isMyCourse" and "corinstitute" must match the ones read
     * back in onCreate.
     */
    public static CoursesFragment newInstance(ArrayList<Courses> courses, boolean myCoursesOnly, Institute institute) {
        // Data goes through the arguments Bundle rather than the constructor, so the fragment can
        // be rebuilt from it.
        CoursesFragment cf = new CoursesFragment();
        Bundle args = new Bundle();
        args.putSerializable("COURSELIST", courses);
        args.putBoolean("isMyCourse", myCoursesOnly);
        args.putSerializable("corinstitute", institute);
        cf.setArguments(args);
        return cf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the adapter
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // courses and listener must already be set here: courses from the arguments in onCreate,
        // listener from onAttach.
        adapter = new CoursesAdapter(courses, listener, myCoursesOnly, institute);
        recyclerView.setAdapter(adapter);

        // One filter for the box, so a later text's result is published after an earlier one's.
        final Filter filter = adapter.createFilter();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change refilters with the whole current text, not just the typed
                // characters.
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
        if (context instanceof CourseSelectionListener) {
            listener = (CourseSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    private ArrayList<Courses> courses;
    private CourseSelectionListener listener;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The list from the arguments is trimmed in place. Example: for courses A (mine) and B
        // (not mine) with myCoursesOnly true, only A remains. CoursesActivity already passes
        // myCourses for that tab, so there the loop removes nothing.
        myCoursesOnly = getArguments().getBoolean("isMyCourse");
        courses = (ArrayList<Courses>) getArguments().getSerializable("COURSELIST");
        institute = (Institute) getArguments().getSerializable("corinstitute");
        if (myCoursesOnly) {
            Iterator<Courses> itr = courses.iterator();
            while (itr.hasNext()) {

                if (!itr.next().my_course)
                    itr.remove();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        // Binding here fills edtSearch and the other views; until then setSearchText does nothing.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a host it has left.
        listener = null;
    }

    @OnClick(R.id.close_keyboard)
    public void onClearAndClose() {
        hideKeyboard(getActivity());
    }

    @OnClick(R.id.btn_start_search)
    public void onStartSearch() {
        if (searchParent.getVisibility() != View.VISIBLE) {
            searchParent.setVisibility(View.VISIBLE);
            clearAndClose.setVisibility(View.VISIBLE);
            btnStartSearch.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            edtSearch.requestFocus();
            showKeyboard();
        } else {
            edtSearch.setText("");
            searchParent.setVisibility(View.GONE);
            clearAndClose.setVisibility(View.GONE);
            btnStartSearch.setImageResource(android.R.drawable.ic_menu_search);
            hideKeyboard(getActivity());
        }
    }

    public void hideKeyboard(Activity activity) {
        // activity must not be null, so this works only while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setSearchText(String text) {
        // Setting the text fires the text watcher, so the list is filtered as if the user had
        // typed the text; the search box is not made visible.
        if (edtSearch != null)
            edtSearch.setText(text);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the freshly focused search field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * As implemented by CoursesActivity, openCourse with openInfo true shows the course's about
     * page, and with false goes straight to its channels. applyForCourse sends an enrolment
     * request.
     */
    public interface CourseSelectionListener {
        void openCourse(Courses course, boolean openInfo);
        void applyForCourse(Courses course);
    }
}
