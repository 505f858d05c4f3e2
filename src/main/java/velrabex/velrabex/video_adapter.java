/*
 * Feeds a two-column grid of status videos. Each cell shows the video file loaded through Glide,
 * and a tap opens videoplayer with that file's absolute path in the "path" extra. The list is the
 * one video_fragment fills and edits in place, so every change to it must be followed by a notify
 * call.
 */
package velrabex.velrabex;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class video_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<File> files;
    private Context context;

    public video_adapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new imageHolder(LayoutInflater.from(context).inflate(R.layout.video_layout,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        imageHolder holder= (imageHolder) viewHolder;
        // centerCrop scales the picture to fill the whole cell and trims what overflows.
        Glide.with(context).load(files.get(i)).centerCrop().into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is captured at bind time, so it points at the right file only while
                // cells are rebound after each removal, as video_fragment does.
                context.startActivity(new Intent(context, videoplayer.class).putExtra("path", files.get(i).getAbsolutePath()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    private class imageHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        public imageHolder(View itemview) {
            super(itemview);
            image=itemview.findViewById(R.id.image);
        }
    }
}
