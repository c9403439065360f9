/*
 * Shows one channel's name, subjects, next lesson time and date, logo and two prices, and lets the
 * user edit both prices in place. The Channel comes from the arguments bundle in onCreate, so the
 * fragment must be made with newInstance before onCreateView fills the views. Taps on the price
 * labels or the Save and Cancel buttons all go through onClick, which flips between label and
 * input mode. Save sends the new prices with ApiClient, and this fragment receives the result
 * itself. Results reach the host activity through ChannelSettingsListener.
 */
package net.zenlevo.tuition24.admin;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelSettingsFragment extends Fragment implements View.OnClickListener, Callback<ApiResult>, Refreshable {

    /**
     * Read from the arguments in onCreate; onResponse writes the accepted prices into this same
     * object before handing it to the listener.
     */
    Channel channel;
    TextView subscribePriceView;
    TextView lessonPriceView;
    TextView startTimeView;
    TextView dateView;
    EditText subscribePriceInput;
    EditText lessonPriceInput;
    Button saveButton;
    Button cancelButton;
    LoadingDialog loadingDialog;

    /**
     * Set from the inputs on save and read back in onResponse, so they hold the values that were
     * actually sent to the server.
     */
    int newSubscribePrice;
    int newLessonPrice;
    /**
     * True while the inputs and Save/Cancel buttons are shown in place of the price labels; only
     * toggleEditMode flips it.
     */
    boolean editing = false;

    /**
     * The host activity, set in onAttach and cleared in onDetach; every message and update goes
     * through it.
     */
    private ChannelSettingsListener listener;

    public static ChannelSettingsFragment newInstance(Channel channel) {
        ChannelSettingsFragment fragment = new ChannelSettingsFragment();


        Bundle args = new Bundle();
        // The key "channel" must match the one read back in onCreate. Channel has to be Serializable for
        // putSerializable.
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void refresh() {

    }

    public interface ChannelSettingsListener {
        void onMessage(String mssg);
        void onChannelUpdated(Channel channel);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement ChannelSettingsListener, or this cast throws ClassCastException
        // when the fragment attaches.
        listener = (ChannelSettingsListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.channel = (Channel) getArguments().getSerializable("channel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_channel_settings, container, false);

        TextView name = (TextView) v.findViewById(R.id.channel_name);
        TextView subjectsView = (TextView) v.findViewById(R.id.channel_subjects);
        startTimeView = (TextView) v.findViewById(R.id.channel_start);
        dateView = (TextView) v.findViewById(R.id.channel_date);
        subscribePriceView = (TextView) v.findViewById(R.id.channel_price);
        lessonPriceView = (TextView) v.findViewById(R.id.lesson_price);
        subscribePriceInput = (EditText) v.findViewById(R.id.et_sub_price);
        lessonPriceInput = (EditText) v.findViewById(R.id.et_lesson_price);
        ImageView imageView = (ImageView) v.findViewById(R.id.channel_logo);
        cancelButton = (Button) v.findViewById(R.id.cancel);
        saveButton = (Button) v.findViewById(R.id.save);

        loadingDialog = new LoadingDialog(getContext());

        // channel is only set from the "channel" argument, so this view relies on the fragment
        // having been created through newInstance.
        name.setText(channel.getName());
        subjectsView.setText(channel.subjects);
        // Labels show the price with an R prefix and the inputs show the bare number; a price of
        // 150 gives "R150" and "150".
        lessonPriceView.setText(String.format("R%d", channel.price_lesson));
        lessonPriceInput.setText(String.format("%d", channel.price_lesson));
        subscribePriceView.setText(String.format("R%d", channel.price_subscribe));
        subscribePriceInput.setText(String.format("%d", channel.price_subscribe));

        if (channel.lesson != null) {
            try {
                startTimeView.setText(DateFormat.format("hh:mm A", channel.lesson.scheduled_at));
                String date = DateFormat.format("MMM dd", channel.lesson.scheduled_at).toString();
                String today = DateFormat.format("MMM dd", new Date()).toString();
                // Both sides use the "MMM dd" pattern, so a lesson falling on the current day
                // reads "Today" and any other day shows its month and day.
                if (date.equals(today)) {
                    date = "Today";
                }
                dateView.setText(date);
            } catch (Exception e) {

            }
        } else {
            startTimeView.setText("-");
            dateView.setText("-");
        }


        // Picasso loads the logo asynchronously, and fit() scales it to the ImageView's measured
        // size.
        RequestCreator imageCreator = Picasso.get().load(channel.getImageUrl());
        imageCreator.fit();
        imageCreator.into(imageView);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A tap on either price label enters edit mode.
        subscribePriceView.setOnClickListener(this);
        lessonPriceView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onClick(View view) {
        // Every click flips the mode. A label tap opens the inputs, and Save or Cancel closes them
        // again, so Cancel needs no branch of its own. A save whose inputs fail to parse has
        // already returned to the labels when its message appears.
        toggleEditMode();

        if (view.getId() == R.id.save) {
            // Both inputs must hold plain integers; an empty or too long one is refused.
            try {
                newSubscribePrice = Integer.parseInt(subscribePriceInput.getText().toString());
                newLessonPrice = Integer.parseInt(lessonPriceInput.getText().toString());
            } catch (NumberFormatException e) {
                showMessage("Unable to save. Please enter both prices");
                return;
            }
            // The dialog stays up until onResponse or onFailure hides it; this fragment is the
            // callback for the update call.
            loadingDialog.show();
            ApiClient.apiService.updateChannel(channel.id, newSubscribePrice, newLessonPrice).enqueue(this);
        }
    }


    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {
        loadingDialog.hide();
        showMessage("Unable to Connect. Please try again");
    }

    @Override
    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
        loadingDialog.hide();
        if (response.isSuccessful()) {
            showMessage("Changed Successfully!");
            // The local channel and both labels change only after the server accepts the update,
            // and then the host receives the changed channel.
            channel.price_lesson = newLessonPrice;
            channel.price_subscribe = newSubscribePrice;
            lessonPriceView.setText(String.format("R%d", newLessonPrice));
            subscribePriceView.setText(String.format("R%d", newSubscribePrice));
            listener.onChannelUpdated(channel);
        } else {
            showMessage("An error occurred, Please try again");
        }
    }

    /**
     * All user-facing text is routed to the host rather than shown by this fragment.
     */
    void showMessage(String mssg) {
        listener.onMessage(mssg);
    }

    /**
     * Swaps the read-only labels for the editable inputs and their buttons, or back. GONE rather
     * than INVISIBLE means the hidden widgets take no layout space.
     */
    void toggleEditMode() {
        if (editing) {
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            lessonPriceView.setVisibility(View.VISIBLE);
            subscribePriceView.setVisibility(View.VISIBLE);
            lessonPriceInput.setVisibility(View.GONE);
            subscribePriceInput.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            lessonPriceView.setVisibility(View.GONE);
            subscribePriceView.setVisibility(View.GONE);
            lessonPriceInput.setVisibility(View.VISIBLE);
            subscribePriceInput.setVisibility(View.VISIBLE);
        }
        editing = !editing;
    }

}
