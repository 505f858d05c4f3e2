package velrabex.velrabex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Grid of image files backed by the caller's list. The list is kept by reference, not copied, so
 * image_fragment's removals stay in step. A tap opens the image in popimage.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<File> files;
    Context context;

    public ImageAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new hol(LayoutInflater.from(context).inflate(R.layout.list,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        hol holder= (hol) viewHolder;

        // Position i indexes the list directly, so the list must match what the adapter last
        // reported.
        Picasso.with(context).load(files.get(i)).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new popimage().showimage(files.get(i), context);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; pass an empty list to show nothing.
        return files.size();
    }

    private class hol extends RecyclerView.ViewHolder{
        ImageView image;
        public hol(View itemview) {
            super(itemview);
            image=itemview.findViewById(R.id.image);
        }
    }
}
