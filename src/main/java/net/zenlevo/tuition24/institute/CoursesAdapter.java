/*
 * Shows a list of courses in a RecyclerView, sorted by order_id once at construction, and narrows
 * it by a text search. The filter from createFilter reads the full list and publishes a new
 * filteredItems list, and getItemCount and onBindViewHolder then read that list, so the rows on
 * screen come from the last published result. Each row's view holder keeps the bound course and
 * sends clicks to the CourseSelectionListener. The info icon opens the course with true and the
 * row opens it with false. The join text asks to apply only when neither the institute nor the
 * course has free access.
 */
package net.zenlevo.tuition24.institute;

import android.graphics.Paint;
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

import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CoursesViewHolder> {

    /**
     * Full sorted list that every search starts from. It is the caller's own list object, which
     * the constructor sorts in place.
     */
    private final List<Courses> items;
    private CoursesFragment.CourseSelectionListener listener;
    /**
     * Rows currently shown. It starts as the full list and is replaced whole by each published
     * filter result.
     */
    private List<Courses> filteredItems;
    /**
     * Its free access flag, together with each course's, picks the join label and decides whether
     * a join click applies.
     */
    private Institute institute;
    // Sorts courses by ascending order_id
    public static Comparator<Courses> ORDER_COMPARATOR = (Courses o1, Courses o2) -> {return o1.order_id-o2.order_id;};

    public CoursesAdapter(List<Courses> items,
                          CoursesFragment.CourseSelectionListener listener,
                          boolean myCourses,
                          Institute institute) {
        // Sorting in place also reorders the caller's list. Filter results keep this order because
        // they walk items in sequence.
        Collections.sort(items, ORDER_COMPARATOR);
        this.items = items;
        filteredItems = items;
        this.listener = listener;
        this.institute = institute;
    }

    public Filter createFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Courses> result;
                // An empty query returns the full list itself, not a copy, so clearing the search
                // restores every course.
                if (charString.isEmpty() ) {
                    result = items;
                } else {
                    List<Courses> filteredList = new ArrayList<>();
                    for (Courses course : items) {
                        // Case-insensitive substring match on description or name, and a null
                        // field never matches. For example the query "Math" keeps a course named
                        // "Applied mathematics", since "applied mathematics" contains "math".
                        if ((course.description != null && course.description.toLowerCase().contains(charString.toLowerCase()))
                                || (course.name != null && course.name.toLowerCase().contains(charString.toLowerCase()))
                        ) {
                            filteredList.add(course);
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
                // Filter publishes results on the main thread. Swapping the list and then
                // notifying the whole data set makes item count and binding use the new rows
                // together.
                filteredItems = (ArrayList<Courses>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public CoursesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new CoursesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CoursesViewHolder holder, int position) {

        // Holders are reused for other positions, so the holder keeps the course it is bound to
        // and its click handler acts on that row.
        holder.setCourse(filteredItems.get(position));

        holder.channelName.setText(holder.course.name);
        holder.channelSubjects.setText(holder.course.description);
        // ORing in the underline flag keeps the text's other paint flags.
        holder.joinButton.setPaintFlags(holder.joinButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.statusView.setText(holder.course.status);
        holder.statusView.setVisibility(View.VISIBLE);
        // Either free flag shows the free label, and otherwise the admission label is shown. This
        // matches the rule onClick uses before applying.
        if (institute.isFreeAccess() || holder.course.isFreeAccess()) {
            holder.joinButton.setText(holder.joinButton.getContext().getString(R.string.free));
        } else {
            holder.joinButton.setText(holder.joinButton.getContext().getString(R.string.apply_for_admission));
        }

        // Picasso loads the image asynchronously into the logo, showing the blank drawable until
        // it arrives and fitting it to the view's size. An exception while building the request is
        // printed, and the row keeps its text.
        try {

            RequestCreator request = Picasso.get().load(holder.course.getImage());
            request.placeholder(R.drawable.ic_blank);
            request.fit();
            request.into(holder.channelLogo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public class CoursesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public final TextView channelName;
        public final TextView statusView;
        public final TextView channelSubjects;
        public final ImageView channelLogo;
        public final ImageView infoButton;
        public final TextView joinButton;

        public Courses course;

        public CoursesViewHolder(View view) {
            super(view);
            channelName = (TextView) view.findViewById(R.id.channel_name);
            channelSubjects = (TextView) view.findViewById(R.id.channel_subjects);
            channelLogo = (ImageView) view.findViewById(R.id.channel_logo);
            infoButton = (ImageView) view.findViewById(R.id.info);
            joinButton = (TextView) view.findViewById(R.id.txt_join_course);
            statusView =  (TextView) view.findViewById(R.id.txt_status);
            // The whole row, the info icon and the join text share this one listener. onClick
            // tells them apart by view identity.
            view.setOnClickListener(this);
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(this);
            joinButton.setVisibility(View.GONE);
            joinButton.setOnClickListener(this);
        }

        public void setCourse(Courses course) {
            this.course = course;
        }

        @Override
        public void onClick(View v) {
            // The info icon opens with true and any other row click opens with false. A join click
            // on a free course or at a free institute does nothing.
            if (v == infoButton) {
                listener.openCourse(course, true);
            } else  if (v == joinButton) {
                if (!institute.isFreeAccess() && !course.isFreeAccess())  {
                    listener.applyForCourse(course);
                }
            } else {
                listener.openCourse(course, false);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning false reports the menu item as not handled.
            return false;
        }
    }
}
