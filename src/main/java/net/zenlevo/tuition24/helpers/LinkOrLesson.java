/*
 * A dialog that asks whether to save a lesson or a link, built on a layout bound by ButterKnife.
 * Subclasses supply saveLesson and saveLink. The save button calls one of them based on the
 * checked radio button, and the link path first requires a non-empty, valid URL in the text field.
 * That field is visible only while the link option is checked.
 */
package net.zenlevo.tuition24.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public abstract class LinkOrLesson extends Dialog {
    @BindView(R.id.edt_lesson_link)
    TextInputLayout edt_lesson_link;
    @BindView(R.id.radio_group)
    RadioGroup radio_group;
    @BindView(R.id.btn_save)
    AppCompatButton btn_save;
    @BindView(R.id.rb_lesson)
    RadioButton rb_lesson;
    @BindView(R.id.rb_link)
    RadioButton rb_link;
    public LinkOrLesson(Context context) {
        super(context, R.style.Theme_Dialog);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_linkorlesson);
        // Binding after setContentView fills the @BindView fields and wires btn_save to onSave.
        ButterKnife.bind(this);

        radio_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_lesson:
                    edt_lesson_link.setVisibility(View.GONE);
                    break;
                case R.id.rb_link:
                    edt_lesson_link.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Nothing to do
            }
        });
    }

    abstract public void saveLesson();
    abstract public void saveLink();
    @OnClick(R.id.btn_save)
    public void onSave() {
        // If neither option is checked, nothing is saved, but the dialog still closes.
        if (radio_group.getCheckedRadioButtonId() == R.id.rb_lesson) {
            saveLesson();
        }else if (radio_group.getCheckedRadioButtonId() == R.id.rb_link){
            if (TextUtils.isEmpty(edt_lesson_link.getEditText().getText()) || !URLUtil.isValidUrl(edt_lesson_link.getEditText().getText().toString())){
                edt_lesson_link.setError("Please, Enter Valid url");
                // Returning here keeps the dialog open with the error shown.
                return;

            }

            saveLink();
        }
        dismiss();

    }

}
