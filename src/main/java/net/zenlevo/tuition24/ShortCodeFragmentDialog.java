/*
 * Dialog for entering a short code of up to three numeric levels: institute, course and classroom.
 * Each field is enabled only while the one before it holds text. An optional "defaultcode"
 * argument prefills the fields. On Go the numbers are written into MainActivity.defaultIds, with
 * -1 for each level left out, and the dialog then closes and notifies the listener.
 */
package net.zenlevo.tuition24;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

public class ShortCodeFragmentDialog extends AppCompatDialogFragment {
    private ShortCodeFragmentDialog.OnConfirmListener listener;
    public static final String TAG = ShortCodeFragmentDialog.class.getSimpleName();
    private Toast toast;
    /**
     * Dash-separated code read from the arguments; it stays empty when none is given.
     */
    private String defaultCode = "";

    @BindView(R.id.edt_institute)
    EditText edt_institute;
    @BindView(R.id.edt_course)
    EditText edt_course;
    @BindView(R.id.edt_classroom)
    EditText edt_classroom;

    /**
     * Cancels the previous toast so repeated messages replace it instead of queueing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Course and classroom start disabled, and the watchers below enable them as earlier
        // fields fill in.
        edt_course.setEnabled(false);
        edt_classroom.setEnabled(false);
        // The watchers are added before prefilling, so the setText calls below also enable the
        // later fields of a default code.
        edt_institute.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s != null && !s.toString().isEmpty()) {
                    edt_course.setEnabled(true);
                    // Classroom stays disabled while the course is empty, e.g. after the institute
                    // is retyped.
                    edt_classroom.setEnabled(!edt_course.getText().toString().isEmpty());
                } else {
                    edt_course.setEnabled(false);
                    edt_classroom.setEnabled(false);
                }
            }
        });
        edt_course.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                edt_classroom.setEnabled(s != null && !s.toString().isEmpty());
            }
        });

        // Default code has the form "institute-course-classroom"
        String[] dc = defaultCode.split("-");
        // Each part is parsed as an int and written back, so "12-007" fills 12 and 7 and leaves
        // classroom empty. An empty defaultCode splits into one empty part, so nothing is filled.
        if (dc.length > 0 && !dc[0].isEmpty()) {
            int value = Integer.parseInt(dc[0]);
            edt_institute.setText(String.valueOf(value));
        }
        if (dc.length > 1 && !dc[1].isEmpty()) {
            int value = Integer.parseInt(dc[1]);
            edt_course.setText(String.valueOf(value));
        }
        if (dc.length > 2 && !dc[2].isEmpty()) {
            int value = Integer.parseInt(dc[2]);
            edt_classroom.setText(String.valueOf(value));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog using the app's dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.Material_Theme_Dialog);
        try {
            // getArguments() is null when no arguments were set; the catch then leaves defaultCode
            // empty.
            defaultCode = getArguments().getString("defaultcode", "");
        } catch (Exception e) {
            //ignored
        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_code_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The institute is required, the course is used only if entered, and the classroom is used
     * only when the course is set too. For example, "5", "" and "9" give {5, -1, -1}.
     */
    @OnClick(R.id.clk_go)
    void clickNext() {
        String institute = edt_institute.getText().toString();
        String course = edt_course.getText().toString();
        String classroom = edt_classroom.getText().toString();
        if (institute.isEmpty()) {
            showToast(getString(R.string.not_valid_short_code));
            return;
        } else {
            // -1 marks a level that was not entered
            MainActivity.defaultIds[0] = Integer.parseInt(institute);
            MainActivity.defaultIds[1] = -1;
            MainActivity.defaultIds[2] = -1;
        }
        if (!course.isEmpty()) {
            MainActivity.defaultIds[1] = Integer.parseInt(course);
            MainActivity.defaultIds[2] = -1;
            if (!classroom.isEmpty()) {
                MainActivity.defaultIds[2] = Integer.parseInt(classroom);
            }
        }
        // With no listener the ids are still written, but the dialog stays open.
        if (listener == null) return;

        // Dismissed before notifying, so the listener runs with the dialog already closing.
        dismiss();
        listener.onConfirm();
    }

    /**
     * No-op TextWatcher so the watchers above override only onTextChanged.
     */
    private class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Called after Go once the ids are stored in MainActivity.defaultIds.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
