/*
 * Adapts a list of lessons into schedule rows, each showing the scheduled date and time, the
 * chapter name and the lesson name. Rows are recycled through a ViewHolder stored in the view's
 * tag. The list is held by reference, so later changes to it show after the host calls
 * notifyDataSetChanged.
 */
package net.zenlevo.tuition24.admin;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.inschool.inschool.R;

import java.util.List;

import net.zenlevo.tuition24.classes.Lesson;

public class LessonScheduleAdapter extends BaseAdapter {

    Context context;
    List<Lesson> lessons;


    public LessonScheduleAdapter(Context context, List<Lesson> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public Lesson getItem(int i) {
        return lessons.get(i);
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Lesson lesson = getItem(i);

        ViewHolder viewHolder = null;

        // A new row is inflated only when there is none to reuse; the holder saves repeated
        // findViewById calls on recycled rows.
        if(view == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_schedule, viewGroup, false);

            viewHolder.scheduleView = (TextView) view.findViewById(R.id.channel_schedule);
            viewHolder.chapterView = (TextView) view.findViewById(R.id.chapter);
            viewHolder.lessonView = (TextView) view.findViewById(R.id.lesson);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        try {
            // Any exception while formatting scheduled_at is ignored, and the rest of the row is
            // still filled.
            viewHolder.scheduleView.setText(DateFormat.format("yyyy MMM dd  hh:mm A", lesson.scheduled_at));
        } catch (Exception e) {

        }
        // Needs every lesson to carry its chapter; a lesson without one makes this line throw.
        viewHolder.chapterView.setText(lesson.chapter.name);
        viewHolder.lessonView.setText(lesson.name);


        return view;
    }


    /**
     * Caches the three text views of one row; it is stored as that row's tag.
     */
    private class ViewHolder {
        TextView scheduleView;
        TextView chapterView;
        TextView lessonView;

    }
}
