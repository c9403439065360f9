/*
 * Shows a channel's splash image in a bottom sheet that opens expanded to the full screen height,
 * and tells the host when it closes. newInstance puts the channel in the arguments, onCreate reads
 * it back, and onViewCreated binds views and loads the image once the ImageView is laid out. The
 * host receives onDismissed only if it implements DismissListener, and the reference is dropped in
 * onDetach.
 */
package net.zenlevo.tuition24.channels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import net.zenlevo.tuition24.classes.Channel;

public class ChannelSplashFragmentDialog extends BottomSheetDialogFragment {

    public static final String TAG = ChannelSplashFragmentDialog.class.getSimpleName();

    @BindView(R.id.img_splash)
    ImageView img_splash;
    /**
     * Set only while attached, and only if the context implements DismissListener.
     */
    private DismissListener listener;
    /**
     * Read from the arguments in onCreate and null before that.
     */
    private Channel channel;

    /**
     * Reads the default display's height in pixels. The cast throws ClassCastException unless getContext()
     * returns an Activity.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * The channel is stored under "argchannel", the same key onCreate reads it back from.
     */
    public static ChannelSplashFragmentDialog newInstance(Channel channel) {
        ChannelSplashFragmentDialog dialog = new ChannelSplashFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("argchannel", channel);
        dialog.setArguments(args);
        return dialog;
    }

    // Stretches the sheet to the full screen height and opens it expanded.
    private void expandBottomSheet(BottomSheetDialog dialog) {
        // Looks up the sheet container by the material library's design_bottom_sheet id.
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(
                R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        // The height is changed only when layout params already exist. setLayoutParams is still
        // called so the sheet lays itself out again.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet view is looked up only once the dialog is shown, so expansion waits for the
        // show event.
        dialog.setOnShowListener(dialog1 -> expandBottomSheet((BottomSheetDialog) dialog1));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Waits for layout so the image can be sized to the view's width.
        img_splash.post(() -> {
            String splashUrl = channel.getSplashUrl();
            String logoUrl = channel.getImage();
            RequestCreator splashTarget;

            // The splash URL wins over the logo, and with both empty nothing is loaded; both
            // getters must return non-null strings.
            if (!splashUrl.isEmpty()) {
                splashTarget = Picasso.get().load(splashUrl);
            } else if (!logoUrl.isEmpty()) {
                splashTarget = Picasso.get().load(logoUrl);
            } else {
                return;
            }

        // A height of 0 lets Picasso keep the aspect ratio while matching the measured width, so a
        // view 1080 pixels wide gets an image 1080 pixels wide.
        splashTarget
                .resize(img_splash.getWidth(), 0)
                .into(img_splash);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DismissListener) {
            listener = (DismissListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments that newInstance sets.
        this.channel = (Channel) getArguments().getSerializable("argchannel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_content_splash, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @OnClick(R.id.action_close)
    void onClose() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is null when the host does not implement DismissListener or the fragment
        // has been detached.
        if (listener != null)
            listener.onDismissed();
    }

    public interface DismissListener {
        void onDismissed();
    }
}
