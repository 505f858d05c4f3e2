/*
 * Shows one status image in a full-screen zoomable dialog with four actions: repost to WhatsApp,
 * share to any app, delete, and save a copy. showimage builds the dialog and its button handlers.
 * Delete and the permission request talk to the fragments through local "delete" broadcasts
 * carrying a "path" extra. save copies the file on a worker thread and posts its toasts back to
 * the main thread. The class keeps no fields, so each showimage call works only on the file and
 * context passed in.
 */
package velrabex.velrabex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class popimage {
    private void save(final File sourse, final Context context){
        Toast.makeText(context,"Saving",Toast.LENGTH_SHORT).show();
        // Copies go to a "Whats Web status" folder at the external storage root. The result of
        // mkdirs is not checked, so a folder that could not be made shows up as the copy's "Error"
        // toast.
        final File path=new File(Environment.getExternalStorageDirectory(),"Whats Web status");
        if (!path.exists())
            path.mkdirs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy keeps the source's file name, so saving the same status twice
                // overwrites the earlier copy.
                File des=new File(path.getAbsolutePath()+"/"+sourse.getName());
                // Both streams are closed also when the copy fails.
                try (FileInputStream fis=new FileInputStream(sourse); FileOutputStream fos=new FileOutputStream(des)) {
                    byte[] buffer = new byte[1024];
                    int count;
                    // read returns -1 at end of file, which ends the loop. Each pass writes only
                    // the count bytes actually read, so a final partial chunk of the 1024-byte
                    // buffer is not padded.
                    while ((count = fis.read(buffer)) > 0)
                        fos.write(buffer, 0, count);
                    fos.flush();
                    fos.close();
                    fis.close();
                    // Toasts need a looper thread, so both outcomes are posted to the main looper
                    // rather than shown from this worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"successful",Toast.LENGTH_SHORT).show();
                        }
                    });

                }catch (Exception e){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Callable only on API 23 and up. Returns true when writing to storage is already granted.
     * Otherwise it sends the request and returns false, so the current tap saves nothing and the
     * user must tap again after granting.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean ispermission(Context context){
        if(context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")== PackageManager.PERMISSION_GRANTED)
            return true;
        askpermission(context);
        return false;
    }
        private void askpermission(Context context){
        // The request uses the "delete" action with "ask" as its path, a value that both
        // fragments' receivers skip without touching their lists.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("delete").putExtra("path","ask"));
    }

    public void showimage(final File sourse, final Context context){
        // The full-screen, title-less theme makes the dialog cover the whole screen.
        final Dialog dialog= new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Inflated with no parent, since setContentView below places the layout in the dialog's
        // own window.
        View layout= LayoutInflater.from(context).inflate(R.layout.zoomimage,null);
        PhotoView photoView=layout.findViewById(R.id.photoview);
        final AVLoadingIndicatorView indicatorView=layout.findViewById(R.id.progress);
        FloatingActionButton repost=layout.findViewById(R.id.repost);
        FloatingActionButton share=layout.findViewById(R.id.share);
        FloatingActionButton delete=layout.findViewById(R.id.delete);
        FloatingActionButton download=layout.findViewById(R.id.download);


        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider". If it doesn't, or the file lies outside that provider's paths,
                    // getUriForFile throws and the catch shows "Error".
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", sourse);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/jpeg");
                    // Pinning the package sends the image straight to WhatsApp. If that app is
                    // missing, startActivity throws and the catch shows "Error".
                    i.setPackage("com.whatsapp");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    // The receiving app gets read access to this one content URI, which it needs
                    // in order to open the file.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(i);
                }catch (Exception e){
                    Log.d("errorlog", "popimage "+e.toString());
                    Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", sourse);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/jpeg");
                        // With no package set, the system lets the user pick any app that accepts
                        // image/jpeg.
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(i);
                }catch (Exception e){
                    Log.d("errorlog", "popimage "+e.toString());
                    Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The fragments are told only when the file is really gone, so a failed delete
                    // leaves the grids unchanged. The dialog closes in both cases.
                    if (sourse.delete()) {
                        // The absolute path lets each fragment's receiver look up the file in its
                        // own list.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("delete").putExtra("path", sourse.getAbsolutePath()));
                    }
                    dialog.cancel();

                }catch (Exception e){}
            }
        });


        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Below API 23 the permission is granted at install. The version check comes
                    // first so that checkSelfPermission, which exists from API 23, is never called
                    // below that level.
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M || ispermission(context))
                        save(sourse,context);
                }catch (Exception e){
                Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Glide decodes the file off the main thread and fills the PhotoView. Returning false from
        // both callbacks leaves Glide's default handling in place. The spinner is hidden only on
        // success, so it keeps spinning if loading fails.
        Glide.with(context).load(sourse).listener(new RequestListener<File, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                indicatorView.setVisibility(View.GONE);
                return false;
            }
        }).into(photoView);
        // The content is set before show, so the dialog may appear while the image is still
        // loading.
        dialog.setContentView(layout);
        dialog.show();
    }
}
