/*
 * Shows the JPEG status images found in the WhatsApp status folder as a two-column grid, and drops
 * an image from it when a deletion is broadcast. onCreate makes the empty list. onActivityCreated
 * registers the receiver, scans the folder on a worker thread, fills that list and posts the
 * adapter to the main thread. The list is shared by reference with ImageAdapter, so the receiver
 * edits it in place and then notifies the adapter. onDestroy unregisters the receiver.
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
import java.util.List;

public class image_fragment extends Fragment {
    private Context context;
    private List<File> filesarray;
    private ImageAdapter imageAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_fragment,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onActivityCreated runs, because the worker thread, the adapter and
        // the receiver all use this one list.
        filesarray=new ArrayList<>();
        context = getContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Listens on the local "delete" action, which popimage uses both for deleted file
            // paths and for its permission request.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("delete"));
            final RecyclerView recyclerView = getView().findViewById(R.id.recycle);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] imagearr = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            // The test is case-sensitive: ".jpg" and any name ending in "jpeg" (so
                            // ".jpeg") pass, while ".JPG" or ".png" are left out.
                            return (s.endsWith(".jpg") || s.endsWith("jpeg"));
                        }
                    });
                    // listFiles returns null when the status folder is missing
                    if (imagearr != null)
                        for (int i = 0; i < imagearr.length; i++)

                            filesarray.add(imagearr[i]);

                    imageAdapter = new ImageAdapter(filesarray, context);

                    // RecyclerView may only be changed on the main thread, so the adapter built on
                    // the worker is attached through a main-looper post.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(imageAdapter);
                        }
                    });
                }
            }).start();
        }catch (Exception e){}

    }


     BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "path" extra holds either a file path or one of the control words "ask" and
            // "del".
            String filename=intent.getStringExtra("path");
                // The empty statement after this if makes both control words do nothing here. Only
                // other values reach the else and are treated as file paths.
                if(filename.equals("ask")||filename.equals("del"));
            else {


                File file = new File(filename);
                // File equality compares path strings, so the broadcast path must be spelled
                // exactly like the listed file's path to be found. Paths that don't match are
                // ignored.
                if (filesarray.contains(file)) {
                    int position = filesarray.indexOf(file);
                    filesarray.remove(position);
                    // notifyItemRemoved animates the gap. The full notifyDataSetChanged that
                    // follows rebinds every cell, so each click listener's captured index again
                    // matches the shorter list. For example, removing position 1 of 4 makes the
                    // old item 3 bind as position 2.
                    imageAdapter.notifyItemRemoved(position);
                    imageAdapter.notifyDataSetChanged();
                    Log.d("filelog", filename + " positon " + position + " arrsize " + filesarray.size());
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
