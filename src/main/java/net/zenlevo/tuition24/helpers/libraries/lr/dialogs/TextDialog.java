/*
 * Collects text and a size for TutorLRActivity.drawText. The seek bar maps progress to a size from
 * 30 upward, and the label follows the drag, but the stored textSize changes only when the drag
 * ends. Pressing OK, wired through the binding class, dismisses the dialog and sends the typed
 * text with textSize.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.lesson.TutorLRActivity;

public class TextDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.text_input)
    EditText etInput;
    @BindView(R.id.text_seekbar)
    SeekBar sbText;
    @BindView(R.id.text_size)
    TextView tvSize;
    @BindView(R.id.text_sample)
    TextView tvSample;

    /**
     * drawText uses this default until the first drag ends; it matches the label and seek bar
     * start set in onCreateView.
     */
    int textSize = 30;

    public static TextDialog newInstance() {
        return new TextDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window gets its content, and this hook runs before
        // the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        return dialog;
    }

   int progressFromSize(int size) {
        return (size - 30)*100/170;
    }

    /**
     * Progress 0 gives 30 and progress 100 gives 100*170/100 + 30 = 200; progressFromSize(30) is
     * 0, so the bar starts at its left end.
     */
    int sizeFromProgress(int progress) {
        return progress*170/100 + 30;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text, container,false);
        ButterKnife.bind(this, view);

        tvSize.setText(String.valueOf(30));
        sbText.setProgress(progressFromSize(30));
        sbText.setOnSeekBarChangeListener(this);

        return view;
    }

    @OnClick(R.id.ok)
    void onOK() {
        // Empty input is still passed to drawText. The cast throws unless getActivity() yields a
        // TutorLRActivity.
        dismiss();
        ((TutorLRActivity) getActivity()).drawText(etInput.getText().toString(), textSize);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvSize.setText(String.valueOf(sizeFromProgress(progress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        textSize = sizeFromProgress(seekBar.getProgress());
    }

}
