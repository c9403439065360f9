/*
 * Lists institutes in a RecyclerView sorted by order_id, with a text filter on name and
 * description. The constructor sorts the caller's list in place and shows it whole. The filter
 * built by createFilter then publishes a new row list, which getItemCount and onBindViewHolder
 * read. Each row shows the institute's name, description and image. A click reports the institute
 * to the listener, with true for the info icon and false for the rest of the row.
 */
package net.zenlevo.tuition24.institute;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import net.zenlevo.tuition24.classes.Institute;

public class InstitutesAdapter extends RecyclerView.Adapter<InstitutesAdapter.InstituteViewHolder> {

    /**
     * Full sorted list that every search starts from, and the same object the caller passed in.
     */
    private final List<Institute> items;
    private final InstituteFragment.OnInstituteInteractionListener listener;
    /**
     * Rows on screen. It is replaced whole by each filter result.
     */
    private List<Institute> filteredItems;
    // Sorts institutes by ascending order_id
    public static Comparator<Institute> ORDER_COMPARATOR = new Comparator<Institute>() {
        @Override
        public int compare(Institute o1, Institute o2) {
            // A negative result puts o1 first. For order_id 2 and 5 it returns -3, so 2 sorts
            // before 5.
            return o1.order_id-o2.order_id;
        }
    };

    public InstitutesAdapter(List<Institute> items, InstituteFragment.OnInstituteInteractionListener listener, boolean myCoursesOnly) {
        // Sorting in place also reorders the caller's list, and filter results keep this order.
        Collections.sort(items, ORDER_COMPARATOR);
        this.items = items;
        filteredItems = items;
        this.listener = listener;
    }

    public Filter createFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Institute> result;
                // An empty query returns the full list itself, so clearing the box shows every
                // institute again.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<Institute> filteredList = new ArrayList<>();
                    for (Institute institute : items) {
                        // Both sides are lowercased, so the query "ACAD" keeps an institute whose
                        // name contains "Academy". A null name or description simply fails its
                        // half of the test.
                        if ((institute.description != null && institute.description.toLowerCase().contains(charString.toLowerCase()))
                                || (institute.name != null && institute.name.toLowerCase().contains(charString.toLowerCase()))
                        ) {
                            filteredList.add(institute);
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
                // Runs on the main thread after filtering. notifyDataSetChanged redraws every row
                // because no per-item change is computed.
                filteredItems = (ArrayList<Institute>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public InstituteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new InstituteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InstituteViewHolder holder, int position) {

        // Holders are reused, so the holder keeps the institute of the row it is now bound to, and
        // clicks act on it.
        holder.setInstitute(filteredItems.get(position));

        holder.nameView.setText(holder.institute.name);
        holder.subjectsView.setText(holder.institute.description);

        try {

            // Picasso loads the image asynchronously, showing the blank drawable until it arrives
            // and sizing it to the logo view. A failure while building the request is only
            // printed.
            RequestCreator request = Picasso.get().load(holder.institute.getImage());
            request.placeholder(R.drawable.ic_blank);
            request.fit();
            request.into(holder.logoView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public class InstituteViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public final TextView nameView;
        public final TextView subjectsView;
        public final ImageView logoView;
        public final ImageView infoButton;

        public Institute institute;

        public InstituteViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.channel_name);
            subjectsView = (TextView) view.findViewById(R.id.channel_subjects);
            logoView = (ImageView) view.findViewById(R.id.channel_logo);
            infoButton = (ImageView) view.findViewById(R.id.info);
            // Row and info icon share this listener, and onClick tells them apart by view
            // identity.
            view.setOnClickListener(this);
            infoButton.setOnClickListener(this);
            infoButton.setVisibility(View.VISIBLE);
        }

        public void setInstitute(Institute institute) {
            this.institute = institute;
        }

        @Override
        public void onClick(View v) {
            if (v == infoButton) {
                listener.onInstituteInteraction(institute, true);
            } else {
                listener.onInstituteInteraction(institute, false);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning false reports the menu item as not handled.
            return false;
        }
    }
}
