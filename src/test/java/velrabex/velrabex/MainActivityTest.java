/*
 * Runs the app under Robolectric the way a user meets it: each test first writes six small status
 * files, then launches whichever activity the manifest names as launcher and drives its pages,
 * dialogs and broadcasts. Fragments fill their grids from background scans, so grid and await idle
 * the main looper until an adapter appears or a count changes. The expected counts, three images
 * and two videos, show that f.png is written but never listed. close destroys the launched
 * activity after every test so its receivers leave the shared LocalBroadcastManager.
 */
package velrabex.velrabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app from its launcher intent, with status files in place, as Android does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();
    private File statuses;
    /**
     * Set by launch and read by close; a test that destroys the activity itself sets it to null to
     * avoid a second destroy.
     */
    private ActivityController<? extends MainActivity> controller;

    @Before
    public void putStatuses() throws IOException {
        // FileProvider keeps its roots for the process, but each test has its own external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The grids are expected to list files from this folder, so every count below depends on
        // what this method writes here.
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpeg", "d.mp4", "e.mp4", "f.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(statuses, name))) {
                // Each file holds its own text, so the byte comparisons in the share and download
                // tests fail if a different file is sent or copied.
                out.write(("status " + name).getBytes());
            }
        }
    }

    private MainActivity launch(boolean granted) throws Exception {
        // Granting before setup makes onCreate fill the pager at once instead of requesting
        // permission.
        if (granted)
            shadowOf(app).grantPermissions(PERMISSION);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the launch intent checks that the manifest's launcher is
        // MainActivity or a subclass; asSubclass throws otherwise.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup();
        return controller.get();
    }

    /** LocalBroadcastManager outlives the test: the launcher's receiver must go with it. */
    @After
    public void close() {
        if (controller != null)
            controller.destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling plus a 10 ms sleep, about three seconds, let scan threads
        // post to the main looper; a timeout does not fail here, the assertion that follows does.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything posted after the final check returned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid of the given page once its scan has filled it. */
    private static RecyclerView grid(MainActivity activity, Class<? extends Fragment> page) throws InterruptedException {
        final RecyclerView[] grid = new RecyclerView[1];
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (page.isInstance(fragment) && fragment.getView() != null)
                    grid[0] = (RecyclerView) fragment.getView();
            // A non-null adapter marks the point where the fragment's scan has handed its list to
            // the grid; the cast above assumes the fragment's root view is the grid.
            return grid[0] != null && grid[0].getAdapter() != null;
        });
        return grid[0];
    }

    private static int count(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    private static void broadcast(String path) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("delete").putExtra("path", path));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView grid, int position) {
        // Without a measure and layout pass no view holders exist and
        // findViewHolderForAdapterPosition returns null, so fixed bounds are laid out since there
        // is no real window.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // Launcher

    @Test
    public void listsStatusImagesAndVideosOnTwoPages() throws Exception {
        MainActivity activity = launch(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(3, count(grid(activity, image_fragment.class)));
        assertEquals(2, count(grid(activity, video_fragment.class)));
    }

    @Test
    public void asksForStoragePermissionAndListsOnceGranted() throws Exception {
        MainActivity activity = launch(false);
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without a grant no fragments exist yet.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        shadowOf(app).grantPermissions(PERMISSION);
        // The shadow only records the request, so the test grants and delivers the result itself,
        // as the system would after the user agrees.
        activity.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, count(grid(activity, image_fragment.class)));
    }

    @Test
    public void askBroadcastRequestsPermission() throws Exception {
        MainActivity activity = launch(true);
        // "ask" requests the permission again even when it is already held.
        broadcast("ask");
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void destroyedLauncherLeavesNoDeleteReceiver() throws Exception {
        MainActivity activity = launch(true);
        grid(activity, video_fragment.class);
        // Runs the full lifecycle down to destroy; controller is cleared so close does not destroy
        // it twice.
        controller.pause().stop().destroy();
        controller = null;
        // sendBroadcast returns false when no receiver matches the action, so both the activity's
        // and the loaded fragments' receivers must be gone.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("delete").putExtra("path", "ask")));
    }

    @Test
    public void directChatButtonOpensWithousavingnumber() throws Exception {
        MainActivity activity = launch(true);
        activity.findViewById(R.id.directchat).performClick();
        assertEquals(Withousavingnumber.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Images

    /** Taps the second image and returns its file; the viewer dialog is then the latest dialog. */
    private static File openImage(MainActivity activity) throws InterruptedException {
        RecyclerView grid = grid(activity, image_fragment.class);
        // Position 1 is the second image in whatever order the scan produced, so the file is read
        // back from the adapter rather than named.
        tap(grid, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ImageAdapter) grid.getAdapter()).files.get(1);
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensViewerAndShareSendsThatImage() throws Exception {
        MainActivity activity = launch(true);
        File file = openImage(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.share);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Every listed image is .jpg or .jpeg, so the type is the same whichever one was tapped.
        assertEquals("image/jpeg", sent.getType());
        // With no package the user may pick any app, unlike repost below.
        assertNull(sent.getPackage());
        assertStreams(file, sent);
    }

    /** The stream is a content Uri that the receiving app is allowed to read, and it reads as the file. */
    private void assertStreams(File file, Intent sent) throws IOException {
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The read-grant flag lets the receiving app open the content Uri; opening it through the
        // app's own resolver then checks that it yields the file's bytes.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void repostSendsToWhatsAppOrToastsError() throws Exception {
        MainActivity activity = launch(true);
        File file = openImage(activity);

        click(R.id.repost);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        assertStreams(file, sent);

        // From here startActivity throws when nothing resolves the intent, so the second repost
        // finds no WhatsApp and must show the "Error" toast.
        shadowOf(app).checkActivities(true);
        click(R.id.repost);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesFileDropsItAndCloses() throws Exception {
        MainActivity activity = launch(true);
        File file = openImage(activity);
        Dialog viewer = ShadowDialog.getLatestDialog();

        click(R.id.delete);
        assertFalse(file.exists());
        assertFalse(viewer.isShowing());
        RecyclerView grid = grid(activity, image_fragment.class);
        // Three images less the deleted one.
        assertEquals(2, count(grid));
        assertFalse(((ImageAdapter) grid.getAdapter()).files.contains(file));
    }

    @Test
    public void deleteBroadcastOfUnlistedFileChangesNothing() throws Exception {
        MainActivity activity = launch(true);
        RecyclerView grid = grid(activity, image_fragment.class);
        // f.png exists in the folder but is not listed, so its path matches no entry and the count
        // stays at three.
        broadcast(new File(statuses, "f.png").getAbsolutePath());
        assertEquals(3, count(grid));
    }

    @Test
    public void downloadCopiesImageWhenPermitted() throws Exception {
        MainActivity activity = launch(true);
        File file = openImage(activity);

        click(R.id.download);
        // "Saving" appears at the click; "successful" comes only after the copy finishes, hence
        // the await.
        assertTrue(ShadowToast.showedToast("Saving"));
        await(() -> ShadowToast.showedToast("successful"));
        assertEquals("successful", ShadowToast.getTextOfLatestToast());
        // The copy keeps the file's name inside the "Whats Web status" folder of external storage.
        File copy = new File(Environment.getExternalStorageDirectory(), "Whats Web status/" + file.getName());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void downloadWithoutPermissionAsksInsteadOfCopying() throws Exception {
        MainActivity activity = launch(true);
        File file = openImage(activity);
        // Denied only after the grid is filled, so it is the download's own check that fails.
        shadowOf(app).denyPermissions(PERMISSION);

        click(R.id.download);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Whats Web status/" + file.getName()).exists());
        // The request is made by the launcher activity, not by the viewer dialog.
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    // Videos

    @Test
    public void downloadBelowApi23CopiesWithoutAsking() throws Exception {
        MainActivity activity = launch(true);
        File file = openImage(activity);
        int sdk = Build.VERSION.SDK_INT;
        // Below API 23 there are no runtime permissions, so download is expected to copy without
        // checking; restoring SDK_INT in finally keeps a failed click from leaking the lowered
        // value into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            click(R.id.download);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        await(() -> ShadowToast.showedToast("successful"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Whats Web status/" + file.getName()).exists());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void tapPlaysVideoWhoseDeleteRescansGrid() throws Exception {
        MainActivity activity = launch(true);
        RecyclerView grid = grid(activity, video_fragment.class);
        tap(grid, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        // Both positions are tapped because the scan order is not fixed; the two paths are then
        // compared as a set.
        tap(grid, 1);
        String other = shadowOf(app).getNextStartedActivity().getStringExtra("path");
        assertEquals(new HashSet<>(Arrays.asList(new File(statuses, "d.mp4").getAbsolutePath(), new File(statuses, "e.mp4").getAbsolutePath())),
                new HashSet<>(Arrays.asList(play.getStringExtra("path"), other)));
        assertEquals(videoplayer.class.getName(), play.getComponent().getClassName());

        // The player is built from the very intent the grid started.
        videoplayer player = Robolectric.buildActivity(videoplayer.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video);
        assertEquals(play.getStringExtra("path"), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        player.findViewById(R.id.delete).performClick();
        assertFalse(new File(play.getStringExtra("path")).exists());
        assertTrue(player.isFinishing());
        // The player's "del" broadcast makes the video fragment rescan in the background; the
        // count drops from two to one once that result is posted.
        await(() -> count(grid) == 1);
        assertEquals(1, count(grid));
    }

    @Test
    public void rescanChangesVideoListOnlyOnMainThread() throws Exception {
        MainActivity activity = launch(true);
        RecyclerView grid = grid(activity, video_fragment.class);
        // Deleted directly, so only a rescan can notice the missing file.
        new File(statuses, "d.mp4").delete();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof video_fragment)
                ((video_fragment) fragment).broadcastReceiver.onReceive(app, new Intent("delete").putExtra("path", "del"));
        // Wait for the scan thread to post its result, without running it.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        // The loop above waits until the scan has queued work on the main looper, or about three
        // seconds pass; until that work runs the grid still shows two.
        assertEquals(2, count(grid));
        await(() -> count(grid) == 1);
        assertEquals(1, count(grid));
    }

    @Test
    public void deleteBroadcastOfListedVideoDropsIt() throws Exception {
        MainActivity activity = launch(true);
        RecyclerView grid = grid(activity, video_fragment.class);
        // d.mp4 is listed, so its path alone drops it at once, though the file itself stays on
        // disk.
        broadcast(new File(statuses, "d.mp4").getAbsolutePath());
        assertEquals(1, count(grid));
    }
}
