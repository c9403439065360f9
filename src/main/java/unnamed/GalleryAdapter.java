/*
 * Lists the tutor's images vertically, loads each one from the CDN base plus its img path, and
 * passes a chosen image to the board activity. Choices made by tap and by autoAddImage share one
 * set of chosen positions, so auto-adding skips any position already handed over. setImages
 * replaces the list and forgets all earlier choices.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.AllImages;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

/**
 * The tutor's image strip. Shows each image from Global.cdnUrl + img; a tap hands the image to
 * TutorLRActivity.onImageChosen. autoAddImage hands over the next image not added yet.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private TutorLRActivity activity;
    private final List<AllImages> images = new ArrayList<>();
    /**
     * Holds adapter positions already handed to the activity. It stores positions, not images, so
     * it only fits the current list and is cleared along with it.
     */
    private final Set<Integer> added = new HashSet<>();

    public GalleryAdapter(TutorLRActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(this);
    }

    public void setImages(List<AllImages> list) {
        images.clear();
        added.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null)
            images.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Picks the lowest position not yet chosen. With three images and position 1 already tapped,
     * it chooses 0, then 2, then does nothing. An empty list does nothing.
     */
    public void autoAddImage() {
        for (int i = 0; i < images.size(); i++) {
            if (!added.contains(i)) {
                choose(i);
                return;
            }
        }
    }

    private void choose(int position) {
        added.add(position);
        activity.onImageChosen(images.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageURI(Global.cdnUrl + images.get(position).img);
        // The position is read when the tap happens, not when the row is bound, so a reused row
        // reports the position it has now.
        holder.itemView.setOnClickListener(v -> choose(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_image);
        }
    }
}
