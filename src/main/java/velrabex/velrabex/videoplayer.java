package velrabex.velrabex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays one status video, named by the "path" extra that video_adapter sends, with a delete button.
 */
public class videoplayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        final File file = new File(getIntent().getStringExtra("path"));
        VideoView videoView = findViewById(R.id.video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(file.getAbsolutePath());
        videoView.start();

        // "del" asks video_fragment to rescan the folder. It is sent only when the delete
        // succeeds; the screen closes either way.
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.delete())
                    LocalBroadcastManager.getInstance(videoplayer.this).sendBroadcast(new Intent("delete").putExtra("path", "del"));
                finish();
            }
        });
    }
}
