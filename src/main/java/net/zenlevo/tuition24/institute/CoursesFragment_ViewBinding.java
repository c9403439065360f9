/*
 * Wires the search bar of CoursesFragment to its views and click handlers, and undoes that wiring
 * in unbind. The constructor looks up each required view by id in the source hierarchy and casts
 * it to the field's declared type. It also keeps the two clickable views so that unbind can detach
 * their listeners later. unbind can run only once, because it clears target first and any later
 * call then throws IllegalStateException.
 */
package net.zenlevo.tuition24.institute;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class CoursesFragment_ViewBinding implements Unbinder {
    private CoursesFragment target;

    private View viewStartSearch;

    private View viewClearAndClose;

    public CoursesFragment_ViewBinding(final CoursesFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the id is absent from the layout, and the description string
        // names the field and the handler for that error message.
        view = Utils.findRequiredView(source, R.id.btn_start_search, "field 'btnStartSearch' and method 'onStartSearch'");
        target.btnStartSearch = Utils.castView(view, R.id.btn_start_search, "field 'btnStartSearch'", ImageView.class);
        viewStartSearch = view;
        // The debouncing listener drops rapid repeat taps, so one burst of clicks starts a single
        // search.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_keyboard, "field 'clearAndClose' and method 'onClearAndClose'");
        target.clearAndClose = Utils.castView(view, R.id.close_keyboard, "field 'clearAndClose'", ImageView.class);
        viewClearAndClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearAndClose();
            }
        });
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchparent, "field 'searchParent'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CoursesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the other steps is what makes a second unbind throw instead of
        // clearing the fields twice.
        this.target = null;

        target.btnStartSearch = null;
        target.clearAndClose = null;
        target.edtSearch = null;
        target.recyclerView = null;
        target.searchParent = null;

        // The anonymous listeners capture target, so removing them keeps the views from holding
        // the fragment after unbinding.
        viewStartSearch.setOnClickListener(null);
        viewStartSearch = null;
        viewClearAndClose.setOnClickListener(null);
        viewClearAndClose = null;
    }
}
