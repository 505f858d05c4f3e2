/*
 * Runs a fixed order in onCreate: wire the Direct Chat button, register the local "delete"
 * receiver, then either fill the pager at once or request storage permission. The pager is filled
 * from onCreate when the permission is already held, or from onRequestPermissionsResult after a
 * grant, and showlists makes any second call harmless. The receiver lives from onCreate to
 * onDestroy and only re-requests the permission.
 */
package velrabex.velrabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: status images and videos on two tabs, and a button that opens Direct Chat. The
 * lists are shown once the storage permission is granted.
 */
public class MainActivity extends AppCompatActivity {
    private static final String PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fetched before the permission branch because showlists may run later, from the
        // permission callback, and it reads this field.
        viewPager = findViewById(R.id.pager);
        findViewById(R.id.directchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Withousavingnumber.class));
            }
        });
        // popimage sends "ask" on the "delete" action when saving needs the permission.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("delete"));
        // On denial the pager gets no adapter, so no fragments exist and nothing scans storage
        // until a grant arrives.
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED)
            showlists();
        else
            askpermission();
    }

    private void askpermission() {
        // Request code 1 is never checked in onRequestPermissionsResult, so any result whose first
        // entry is granted fills the pager.
        ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
    }

    /**
     * Sets up the two pages once. ViewPager keeps one page on either side alive, so both
     * fragments load and receive "delete" broadcasts at once.
     */
    private void showlists() {
        // A grant that follows an "ask" broadcast calls this again; returning here keeps the
        // existing pages and their loaded lists.
        if (viewPager.getAdapter() != null)
            return;
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new image_fragment() : new video_fragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Images" : "Videos";
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives an empty array, and like a denial it leaves the pager empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showlists();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other "path" values on this action, such as file paths or "del", are ignored here;
            // comparing from the literal also copes with a missing extra.
            if ("ask".equals(intent.getStringExtra("path")))
                askpermission();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the process-wide LocalBroadcastManager from holding on
        // to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
