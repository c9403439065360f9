/*
 * Lets the user pick a pen size with a seek bar. newInstance packs the current color and size into
 * arguments, onCreateView reads them and shows the size, dragging updates the label, and releasing
 * pushes the new size to TutorLRActivity.setBrushSize. Progress 0 maps to size 5 and progress 100
 * to size 20. The color is only compared with the rainbow array and logged.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inschool.inschool.R;

import java.util.Arrays;

import net.zenlevo.tuition24.lesson.TutorLRActivity;

public class PenDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    @BindView(R.id.pen_size)
    TextView tvPen;
    @BindView(R.id.pen_seekbar)
    SeekBar sbPen;
    @BindView(R.id.ok)
    Button bOK;

    int[] colors;
    int color;
    int size;

    /**
     * Color and size travel in the argument bundle that onCreateView reads back.
     */
    public static PenDialog newInstance(int color, int size) {
        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putInt("size", size);
        PenDialog dialog = new PenDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Integer division truncates: progress 33 gives 33*15/100 = 4, plus 5 = 9.
     */
    int sizeFromProgress(int progress) {
        return progress*15/100 + 5;
    }

    /**
     * This inverse also truncates, so a round trip can lose one: size 10 gives 5*100/15 = 33,
     * which maps back to 9.
     */
    int progressFromSize(int size) {
        return (size - 5)*100/15;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // getArguments() is read without a null check, so the dialog must be created through
        // newInstance.
        Bundle args = getArguments();
        color = args.getInt("color");
        size = args.getInt("size");

        View view = inflater.inflate(R.layout.dialog_pen, container, false);
        ButterKnife.bind(this, view);
        getDialog().setCancelable(true);

        colors = getResources().getIntArray(R.array.rainbow);
        Log.i("colors", Arrays.toString(colors));
        Log.i("pencolor", String.valueOf(color));

        for (int i = 0; i < colors.length; i++) {
            if(colors[i]==color) {
                Log.i("got color", String.valueOf(colors[i]));
            }
        }

        tvPen.setText(String.valueOf(size));
        // The listener is attached after setProgress, so setting the start position does not
        // trigger onProgressChanged.
        sbPen.setProgress(progressFromSize(size));
        sbPen.setOnSeekBarChangeListener(this);
        bOK.setOnClickListener(this);

        return view;
    }

    /**
     * OK only closes the dialog, because the size was already applied when the drag ended.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvPen.setText(String.valueOf(sizeFromProgress(progress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The brush size is applied only on release, while the label follows the drag. The cast
        // throws unless getActivity() yields a TutorLRActivity.
        size = sizeFromProgress(seekBar.getProgress());
        ((TutorLRActivity) getActivity()).setBrushSize(size);
    }
}
