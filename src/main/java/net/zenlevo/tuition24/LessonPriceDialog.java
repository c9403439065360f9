/*
 * A dialog fragment that shows a lesson price and a monthly subscription price and passes taps on
 * its three option groups to a listener. newInstance stores the prices and a preview flag as
 * arguments. onCreateView binds the views, reads an optional institute from the hosting activity's
 * intent, then calls showPrices, which reads those arguments. In preview mode only the subscribe
 * group stays visible. Otherwise each price is formatted through its TextView's tag, used as a
 * format pattern, and highlighted. The monthly-price text opens the institute page only when an
 * institute was found.
 */
package net.zenlevo.tuition24;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.institute.InstituteAboutActivity;

public class LessonPriceDialog extends androidx.fragment.app.DialogFragment {
    @BindView(R.id.view_lesson)
    ViewGroup viewLesson;
    @BindView(R.id.preview)
    ViewGroup preview;
    @BindView(R.id.monthly_subscribed)
    ViewGroup btnMonthlySubscribed;
    @BindView(R.id.txt_lesson_price)
    TextView txtLessonPrice;
    @BindView(R.id.txt_display_msg)
    TextView txtDisplayMsg;
    private PriceDialogListener listener;
    private Institute institute;
    @BindView(R.id.txt_monthly_price)
    TextView txtMonthlyPrice;

    /**
     * The style is set here so it is in place before the dialog is created. The framework
     * re-creates fragments through this no-argument constructor, so the per-instance data has to
     * come from the arguments bundle.
     */
    public LessonPriceDialog() {
        // Required empty public constructor
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);

    }

    /**
     * Needs the arguments from newInstance and the views from ButterKnife.bind, so it may only run
     * after binding in onCreateView. A fragment built without newInstance has null arguments.
     */
    private void showPrices() {

        // After a preview, only the subscribe group is left, so the learner can join but not
        // preview again or open the lesson.
        if (getArguments().getBoolean("ispreview")) {
            txtDisplayMsg.setText(getString(R.string.msg_after_preview));
            btnMonthlySubscribed.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);
            viewLesson.setVisibility(View.GONE);
        } else {

            txtDisplayMsg.setText("Dear Learner, please note that to receive full lessons, and get access to extra content, you need to join this classroom or course. A payment may be required.\n" +
                    "Click on the Join Now button or click on Preview to view a lesson sample.");

            txtMonthlyPrice.setText(String.format(txtMonthlyPrice.getTag().toString(), "R100"));
            String subscribe_price, lesson_price;

            // Zero becomes "Free" and any other amount gets an "R" prefix; for example, 150 gives
            // "R150". The same rule applies to the lesson price on the next line.
            subscribe_price = (getArguments().getInt("pricesubscribe") == 0) ? "Free" : "R" + getArguments().getInt("pricesubscribe");
            lesson_price = (getArguments().getInt("price") == 0) ? "Free" : "R" + getArguments().getInt("price");


            // The tag must hold a pattern with one %s. The formatted price is the only keyword, so
            // only that substring is styled. For example, the tag "Lesson: %s" with price 0 gives
            // "Lesson: Free", with "Free" bold and coloured.
            setColoredText(txtLessonPrice, String.format(txtLessonPrice.getTag().toString(), lesson_price), new String[]{lesson_price});
            setColoredText(txtMonthlyPrice, String.format(txtMonthlyPrice.getTag().toString(), subscribe_price), new String[]{subscribe_price});
        }
    }

    /**
     * Stores both prices, the preview flag and the lesson under the keys that showPrices and
     * onCreateView read back. The keys must match exactly on both sides.
     */
    public static LessonPriceDialog newInstance(int subscribe_price, int lesson_price, boolean isPreview, Lesson lessons) {
        LessonPriceDialog fragment = new LessonPriceDialog();
        Bundle args = new Bundle();
        args.putInt("price", lesson_price);
        args.putInt("pricesubscribe", subscribe_price);
        args.putBoolean("ispreview", isPreview);
        args.putSerializable("lessons", lessons);
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Styles only the first occurrence of each keyword found by indexOf, and skips keywords that
     * do not occur. Both spans are exclusive at each end, so text inserted at their edges is not
     * styled.
     */
    public void setColoredText(TextView view, String string, String[] keywords) {

        Spannable spannable = new SpannableString(string);

        for (int i = 0; i < keywords.length; i++) {

            String keyword = keywords[i];
            int i_start = string.indexOf(keyword);

            if (i_start >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), i_start, i_start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#29b6f6")), i_start, i_start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        view.setText(spannable, TextView.BufferType.SPANNABLE);
    }


    /**
     * getDialog() returns null before the dialog exists and after it is torn down. The resulting
     * exception is caught and reported as not showing.
     */
    public boolean isShowing() {
        try {
            return getDialog().isShowing();
        } catch (Exception ex) {
            return false;
        }

    }


    public void setListener(PriceDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.dialog_price_lesson, container, false);
        // The bound fields are null until this call, so it must come before anything that touches
        // them, including showPrices.
        ButterKnife.bind(this, parentView);
        getDialog().setCancelable(true);

        // All three groups are made visible first, and then showPrices hides the ones preview mode
        // does not use.
        btnMonthlySubscribed.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
        viewLesson.setVisibility(View.VISIBLE);

        // The institute is read from the intent of getActivity(), not from the arguments. Without
        // an "INSTITUTE" extra it stays null, and tapping the monthly price does nothing.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("INSTITUTE")) {
            institute = (Institute) intent.getSerializableExtra("INSTITUTE");
        }

        showPrices();

        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    /**
     * The clicked view is matched by identity against the bound fields. With no listener set, taps
     * are ignored.
     */
    @OnClick({R.id.preview, R.id.view_lesson, R.id.monthly_subscribed})
    public void onClickOnGroup(View view) {

        if (listener != null) {
            if (view == preview) {
                listener.onPreviewClick();
            } else if (view == viewLesson) {
                listener.onLessonClick();
            } else if (view == btnMonthlySubscribed) {
                listener.onSubscribeClick();
            }

        }
    }

    @OnClick(R.id.txt_monthly_price)
    public void onMonthlyPrice() {
        // Only acts when an institute was found. It opens the institute page and then finishes
        // getActivity().
        if (institute != null) {
            InstituteAboutActivity.start(getContext(), institute);
            getActivity().finish();
        }
    }


    /**
     * Has one callback per tappable group, chosen in onClickOnGroup.
     */
    public interface PriceDialogListener {
        void onPreviewClick();

        void onLessonClick();

        void onSubscribeClick();
    }

}
