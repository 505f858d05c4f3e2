/*
 * Lists the .mp4 status videos in the WhatsApp status folder as a two-column grid and keeps it in
 * step with local "delete" broadcasts. onActivityCreated registers the receiver, scans the folder
 * on a worker thread and posts the new adapter to the main thread. The receiver removes a deleted
 * path, rescans through update on "del", and skips "ask". The list is shared by reference with
 * video_adapter, so it is changed in place rather than replaced. onDestroy unregisters the
 * receiver.
 */
package velrabex.velrabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class video_fragment extends Fragment {
    private Context context;
    private List<File> filesarray;
    private video_adapter video_adapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_fragment,container,false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity serves as the context for the broadcast manager, the layout manager, the
        // adapter and the videoplayer launches.
        context = getActivity();
        filesarray=new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Registered before the scan starts; popimage sends its deletions and requests on this
            // same action.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("delete"));
            final RecyclerView recyclerView = getView().findViewById(R.id.recycle);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] videoarr = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            // Only lowercase ".mp4" names pass, so ".MP4" and other video
                            // extensions are left out.
                            return s.endsWith(".mp4");
                        }
                    });

                    // listFiles returns null when the status folder is missing
                    if (videoarr != null)
                        filesarray.addAll(Arrays.asList(videoarr));

                    video_adapter = new video_adapter(filesarray, context);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(video_adapter);
                        }
                    });
                }
            }).start();
        }catch (Exception e){}

    }

    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String filename=intent.getStringExtra("path");
            // "ask" is a permission request from popimage, not a file, so there is nothing to
            // remove.
            if(filename.equals("ask"))
                return;
            // "del" asks for a full rescan. It is skipped while the list is empty, so a grid that
            // started empty is not refreshed this way.
            if(filename.equals("del")){
                if (filesarray!=null && filesarray.size()>0)
                update();
                return;
            }

                File file = new File(filename);
                // Matching uses File equality on path strings, so only the exact path popimage
                // sent removes an entry. Other paths, such as those of deleted images, are ignored
                // here.
                if (filesarray.contains(file)) {
                    int position = filesarray.indexOf(file);
                    filesarray.remove(position);
                    // The single removal notice animates the gap, and the full refresh after it
                    // rebinds every cell so each tap listener's captured index matches the shorter
                    // list. For example, deleting position 0 of 3 moves the former position 2 to
                    // position 1.
                    video_adapter.notifyItemRemoved(position);
                    video_adapter.notifyDataSetChanged();
                    Log.d("filelog", filename + " positon " + position + " arrsize " + filesarray.size());
            }

        }
    };
    /**
     * Rescans the folder on a background thread and refills the same list in place on the main
     * thread, so the adapter keeps its reference and never sees the list change unannounced.
     */
    private void update(){


        // The folder listing runs on a worker thread to keep file access off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File[] videoarr= new File(Environment.getExternalStorageDirectory(),"WhatsApp/Media/.Statuses").listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.endsWith(".mp4");
                    }
                });

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared before refilling to avoid duplicates. A missing folder
                        // leaves it empty. Both happen on the main thread with the notification, as
                        // RecyclerView requires.
                        filesarray.clear();
                        if (videoarr != null)
                            filesarray.addAll(Arrays.asList(videoarr));
                        // A full notice is used because the rescanned contents may differ from the
                        // old ones at any position.
                        video_adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated, so the receiver stops editing this
        // fragment's list once it is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
