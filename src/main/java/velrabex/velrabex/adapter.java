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

/**
 * Grid of image files backed by the caller's array. The array is kept by reference, not copied.
 */
public class adapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    File []files;
    Context context;

    public adapter(File[] files, Context context) {
        this.files = files;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new hol(LayoutInflater.from(context).inflate(R.layout.list,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        hol ha= (hol) viewHolder;

        // Position i indexes the array directly, so the array must match what the adapter last
        // reported.
        Picasso.with(context).load(files[i]).into(ha.image);
    }

    @Override
    public int getItemCount() {
        // The array must not be null; pass an empty array to show nothing.
        return files.length;
    }

    private class hol extends RecyclerView.ViewHolder{
        ImageView image;
        public hol(View itemview) {
            super(itemview);
            image=itemview.findViewById(R.id.image);
        }
    }
}
