package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.zenlevo.tuition24.AlbumActivity;
import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.AllImages;

/**
 * AlbumActivity's image grid. Each image shows from Global.cdnUrl + img with a delete button that
 * asks AlbumActivity.confirmDelete. The list ends in a null entry, the cell that adds an image
 * through AlbumActivity.pickImage, so list indexes and grid positions stay the same while the
 * activity removes and swaps entries.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private final AlbumActivity activity;
    private List<AllImages> images = new ArrayList<>();

    public AlbumAdapter(AlbumActivity activity) {
        this.activity = activity;
        images.add(null);
    }

    /**
     * The list the grid shows, changed in place by AlbumActivity.
     */
    public List<AllImages> getImages() {
        return images;
    }

    /**
     * A null list (a failed request) leaves only the add cell.
     */
    public void setImages(List<AllImages> list) {
        images = new ArrayList<>();
        if (list != null)
            images.addAll(list);
        images.add(null);
        notifyDataSetChanged();
    }

    /**
     * Redraws the grid once an image was chosen.
     */
    public void onImagePicked() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AllImages image = images.get(position);
        if (image == null) {
            holder.image.setImageResource(R.drawable.ic_add_image);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> activity.pickImage());
        } else {
            Picasso.get().load(Global.cdnUrl + image.img).fit().centerCrop().into(holder.image);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(v -> activity.confirmDelete(holder.getAdapterPosition()));
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.album_image);
            delete = itemView.findViewById(R.id.album_delete);
        }
    }
}
