/*
 * A bottom-sheet dialog that shows one message in the txt_message view of layout_join_dialog. The
 * text is only stored when set and is copied into the view in onViewCreated, so it must be set
 * before the sheet is shown. A plain message takes precedence over spannedMessage, which is drawn
 * with tappable links.
 */
package net.zenlevo.tuition24.Utills;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.inschool.inschool.R;

/**
 * Message Dialog Box
 */

public class MessageSheet extends BottomSheetDialogFragment {
    /**
     * The class's full name, usable as the fragment tag when the sheet is shown.
     */
    public static final String TAG = MessageSheet.class.getName();

    private TextView messageView;
    private String message;
    private SpannableString spannedMessage;
    /**
     * Create a new instance of MessageSheet dialog box
     */

    public static MessageSheet newInstance() {
        return new MessageSheet();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        messageView = (TextView) view.findViewById(R.id.txt_message);

        // With neither text set, the view keeps whatever text the layout defines.
        if(message != null){
            // Set Message
            messageView.setText(message);
        } else if(spannedMessage != null){
            // LinkMovementMethod makes the URL spans in the text respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(spannedMessage, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Read only in onViewCreated, so setting it after onViewCreated has run leaves the shown text unchanged.
     */
    public void setMessage(String message){
        this.message = message;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.layout_join_dialog, null);
    }
}
