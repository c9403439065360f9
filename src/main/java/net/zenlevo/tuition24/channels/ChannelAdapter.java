/*
 * Shows a list of channels in a RecyclerView, sorted by order_id, with a text filter that narrows
 * the rows shown, and passes every row action to a ChannelFragment.ChannelFragmentListener. The
 * adapter keeps the full list and a filtered view of it. getItemCount and onBindViewHolder read
 * only the filtered view, which the filter replaces before refreshing the whole list.
 * onBindViewHolder first calls bind on the holder, which stores the channel and sets icon and
 * subscription visibility. It then fills the texts, loads the logo with Picasso and wires the row,
 * settings and info clicks, while the holder itself handles the share, subscribe and popup-menu
 * clicks for the channel last bound.
 */
package net.zenlevo.tuition24.channels;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Sorts ascending by order_id: for order_id 3 and 5 the result is -2, so the channel with 3
     * comes first.
     */
    public static Comparator<Channel> orderComparator = (left, right) ->
            left.order_id - right.order_id;
    /**
     * Full sorted list. The filter always searches this list, never the filtered view.
     */
    private final List<Channel> channels;
    private final ChannelFragment.ChannelFragmentListener listener;
    /**
     * Rows actually shown. It starts as the same list object as channels and is replaced by each
     * filter result.
     */
    private List<Channel> filteredChannels;
    /**
     * True when the list is shown to a tutor. Together with Channel.isTutor it gates the settings
     * click and the add-a-lesson menu item.
     */
    private boolean tutorMode;

    public ChannelAdapter(Institute institute, Courses course, List<Channel> channelList, ChannelFragment.ChannelFragmentListener listener, boolean isTutor) {
        // Collections.sort works in place, so the caller's list is reordered too, and both fields
        // then refer to that same sorted list.
        Collections.sort(channelList, orderComparator);
        this.channels = channelList;
        this.filteredChannels = channelList;
        this.listener = listener;
        this.tutorMode = isTutor;
    }

    // Matches the query against channel description and name, ignoring case.
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns the full list object itself, not a copy.
                String charString = charSequence.toString();
                List<Channel> result;
                if (charString.isEmpty()) {
                    result = channels;
                } else {
                    ArrayList<Channel> filteredList = new ArrayList<>();
                    for (Channel channel : channels) {
                        // Case-insensitive substring match on description or name, where a null
                        // field simply does not match; for example, the query "Math" keeps a
                        // channel named "Mathematics".
                        if ((channel.description != null && channel.description.toLowerCase().contains(
                                charString.toLowerCase())) || (channel.name != null && channel.name.toLowerCase().contains(
                                charString.toLowerCase()))) {
                            filteredList.add(channel);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering runs on a worker thread and this method runs on the UI thread,
                // so swapping the list and notifying here keeps getItemCount in step with what is
                // drawn.
                filteredChannels = (ArrayList<Channel>) filterResults.values;
                ChannelAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // bind must run first, because the lines below read holder.channel, which bind sets.
        holder.bind(filteredChannels.get(position));

        // Joins three ids with dashes: institution 4, department 2 and channel 17 display as "ID :
        // 4-2-17".
        String shownId = (filteredChannels.get(position).institution_id + "-" + filteredChannels.get(position).department_id + "-" + filteredChannels.get(position).id);

        holder.nameText.setText(holder.channel.getName());
        holder.idText.setText("ID : "+shownId);
        holder.idText.setVisibility(View.VISIBLE);
        holder.subjectsText.setText(holder.channel.subjects);

        // Only a channel with a lesson shows its description, and the date text ends up empty in
        // both branches, so a recycled row keeps no old values.
        if (holder.channel.lesson != null) {
            holder.startText.setText(holder.channel.description);

            // Any exception from formatting the lesson date is swallowed so binding continues.
            try {
                String channelDate = DateFormat.format("MMM dd",
                        holder.channel.lesson.scheduled_at).toString();
                String datetoday = DateFormat.format("MMM dd", new Date()).toString();
                channelDate.equals(datetoday);
                holder.dateText.setText("");

            } catch (Exception exception) {
            }
        } else {
            holder.startText.setText("");
            holder.dateText.setText("");
        }

        // fit() sizes the image to the ImageView's bounds. If the load fails to start, the error
        // is printed and the row still binds.
        try {
            RequestCreator request = Picasso.get()
                    .load(holder.channel.getImageUrl());
            request.fit();
            request.into(holder.logoImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Clicking the whole row reports onChannelClick.
        holder.rootView.setOnClickListener(view -> listener.onChannelClick(holder.channel));

        // The settings listener is attached only for a tutor channel in tutor mode.
        if (holder.channel.isTutor() && tutorMode)
            holder.settingsIcon.setOnClickListener(
                    view -> listener.manageSubscribers(holder.channel));

        holder.infoIcon.setOnClickListener(view -> listener.showChannelDetails(holder.channel));
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filteredChannels.size();
    }

    /**
     * Holds one row's views and the channel last bound to it. The constructor registers this
     * holder as click listener for the selected, subscribe and share views, and onClick tells them
     * apart by identity.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public final View rootView;
        public final TextView statusText;
        public final TextView idText;
        public final TextView nameText;
        public final TextView subjectsText;
        public final TextView startText;
        public final TextView dateText;
        public final ImageView logoImage;
        public final ImageView settingsIcon;
        public final ImageView infoIcon;
        public final ImageView shareIcon;
        public final ImageView selectedIcon;
        public final ViewGroup subscribeContainer;
        public final Button subscribeButton;
        /**
         * Set by bind and read by every click handler, so a click acts on the row's current
         * channel.
         */
        public Channel channel;

        public ChannelViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.statusText = view.findViewById(R.id.txt_status);
            this.idText = view.findViewById(R.id.channel_id);
            this.nameText = view.findViewById(R.id.channel_name);
            this.subjectsText = view.findViewById(R.id.channel_subjects);
            this.startText = view.findViewById(R.id.channel_start);
            this.dateText = view.findViewById(R.id.channel_date);
            this.logoImage = view.findViewById(R.id.channel_logo);
            this.settingsIcon = view.findViewById(R.id.settings);
            this.infoIcon = view.findViewById(R.id.info);
            this.shareIcon = view.findViewById(R.id.clk_share);
            this.selectedIcon = view.findViewById(R.id.img_selcted);
            this.selectedIcon.setOnClickListener(this);
            this.subscribeContainer = view.findViewById(R.id.parent_subscribe);
            this.subscribeButton = view.findViewById(R.id.btn_subscribe);
            this.subscribeButton.setOnClickListener(this);
            this.shareIcon.setOnClickListener(this);
        }

        /**
         * The popup is anchored to the given view, and the add-a-lesson item appears only for a
         * tutor channel in tutor mode.
         */
        private void showPopupMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_channel_click, popupMenu.getMenu());

            if (channel.isTutor() && tutorMode)
                popupMenu.getMenu().findItem(R.id.menu_add_a_lesson).setVisible(true);
            else
                popupMenu.getMenu().findItem(R.id.menu_add_a_lesson).setVisible(false);

            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }

        public void bind(Channel channel) {
            this.channel = channel;
            this.statusText.setVisibility(View.GONE);

            // Status and subscribe button show only when Global.hideSubscriptionStatus is false
            // and manage_student_by equals "TUTOR" in any case; manage_student_by and, in this
            // branch, status must be non-null. A status of "EXPIRED" shows the subscribe
            // container, while "ACTIVE" or "REQUESTED" hides it.
            if (!Global.hideSubscriptionStatus && this.channel.manage_student_by.toLowerCase().equalsIgnoreCase(
                    "TUTOR") && channel.manage_student_by.equalsIgnoreCase("TUTOR")) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText(this.channel.status);

                if (this.channel.status.equalsIgnoreCase("ACTIVE") || this.channel.status.equalsIgnoreCase("REQUESTED"))
                    this.subscribeContainer.setVisibility(View.GONE);
                else
                    this.subscribeContainer.setVisibility(View.VISIBLE);
            } else
                this.subscribeContainer.setVisibility(View.GONE);

            this.infoIcon.setVisibility(View.VISIBLE);

            // Tutor channels get the popup icon, plus the settings icon when students are managed
            // by the tutor, and no share icon; other channels get only the share icon.
            if (this.channel.isTutor()) {
                this.settingsIcon.setVisibility(channel.manage_student_by.equalsIgnoreCase("TUTOR") ? View.VISIBLE : View.GONE);
                this.selectedIcon.setVisibility(View.VISIBLE);
                this.shareIcon.setVisibility(View.GONE);
            } else {
                this.settingsIcon.setVisibility(View.GONE);
                this.selectedIcon.setVisibility(View.GONE);
                this.shareIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == selectedIcon) {
                showPopupMenu(this.selectedIcon);
            } else if (view == this.subscribeButton) {
                listener.joinChannel(this.channel);
            } else if (view == this.shareIcon) {
                listener.shareChannel(this.channel);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each menu item maps to one listener call, and unlisted ids do nothing.
            switch (item.getItemId()) {
                case R.id.menu_select_album:
                    listener.showLessonPicker(channel);
                    break;
                case R.id.item_share:
                    listener.shareChannel(channel);
                    break;
                case R.id.menu_select_tutor:
                    listener.onChannelClick(channel);
                    break;
                case R.id.item_links:
                    listener.openTokens(channel);
                    break;
                case R.id.menu_select_student:
                    listener.openStudentView(channel);
                    break;
                case R.id.menu_add_a_lesson:
                    listener.openSettings(channel);
                    break;
            }

            return false;
        }
    }
}
