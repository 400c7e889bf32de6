/*
 * Exercises the home screen against a local content server on port 8080. The tests cover the
 * category tabs and their template grids, paging, failed requests, a template download into the
 * editor, and the My Stories list. setUp starts the bundled ContentServer and tearDown stops it. A
 * test that needs other replies stops it first and binds its own server to the same port, so it
 * must release that port before anything starts again. home() builds MainActivity and waits until
 * the page for category id 1 holds its two templates; templates() looks that page up among the
 * child fragments of whatever fragment sits in main_container.
 */
package com.example.storymaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.storymaker.Host;
import com.example.storymaker.R;
import com.example.storymaker.activity.MainActivity;
import com.example.storymaker.activity.ShareActivity;
import com.example.storymaker.activity.StoryEditorActivity;
import com.example.storymaker.model.MaskModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import contentserver.ContentServer;

/**
 * The home's category tabs and template grids from the content server, a template's download into
 * the editor, and My Stories.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every replacement server below binds this same loopback port, so this server must be
        // stopped before one of them is created.
        ContentServer.start(8080);
        Host.online(app);
        Host.freshStorage();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    /** A server in the content server's place: every answer, once go opens, has this status and body. */
    private static HttpServer serve(int status, String body, CountDownLatch go) throws Exception {
        // Every request blocks on go before replying, so a latch at 0 answers at once, while a
        // latch at 1 holds the reply until the test counts it down.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", ex -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                // The HttpHandler signature allows only IOException, so the interrupt is wrapped
                // in one.
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body length is sent as the Content-Length, so the client reads exactly these
            // bytes.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    private MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two is how many templates the default catalogue gives category 1; waiting on the list
        // size avoids racing the network fetch.
        Host.waitFor(() -> templates(activity) != null && templates(activity).allListModel.size() == 2);
        return activity;
    }

    /**
     * Returns null while the pager hasn't created the page yet, which is why callers poll it
     * inside waitFor instead of calling it once.
     */
    private static CategoryTempleteFragment templates(MainActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // Matches on the category id rather than the tab position.
            if (page instanceof CategoryTempleteFragment && ((CategoryTempleteFragment) page).id == 1) {
                return (CategoryTempleteFragment) page;
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheCategoriesAsTabsAndEachTabItsTemplatesWithLocks() throws Exception {
        MainActivity activity = home();
        TabLayout tabs = activity.findViewById(R.id.tabHome);
        assertEquals(2, tabs.getTabCount());
        TextView birthdayTab = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_cate_name_select);
        assertEquals("Birthday", birthdayTab.getText().toString());
        // The selected tab's label uses a custom font; Robolectric's typeface shadow reports the
        // asset path the font was created from.
        assertEquals("fonts/Montserrat-Regular.ttf", shadowOf(birthdayTab.getTypeface()).getFontDescription().getFamilyName());
        // The unselected tab's text is read from the tab itself, not from its custom view.
        assertEquals("Travel", tabs.getTabAt(1).getText().toString());
        CategoryTempleteFragment birthday = templates(activity);
        RecyclerView grid = birthday.recyclerTemplate;
        Host.waitFor(() -> grid.getChildCount() == 2);
        // In the default catalogue, the first Birthday template shows no lock and the second shows
        // one.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, birthday.progressBar.getVisibility());

        // SwipeRefreshLayout has no getter for its listener; calling onRefresh directly does what
        // a pull would trigger.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(birthday.mSwipeRefresh, "mListener");
        pull.onRefresh();
        // A refresh clears the list first and then refills it from the server, so the size drops
        // to 0 before it returns to 2.
        assertTrue(birthday.allListModel.isEmpty());
        Host.waitFor(() -> birthday.allListModel.size() == 2 && !birthday.mSwipeRefresh.isRefreshing());

        tabs.getTabAt(1).select();
        // Selecting a tab swaps which tab shows its tv_cate_name_select label.
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_cate_name_select).getVisibility());
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_cate_name_select).getVisibility());
    }

    @Test
    public void aFailedRequestEndsTheProgressAndNoConnectionSaysSo() throws Exception {
        // Each case below stands in for the content server; status 0 means no server is listening
        // at all.
        ContentServer.stop();
        // No server, then one answering with an error status, then one answering with no JSON.
        for (int status : new int[]{0, 500, 200}) {
            // A latch at 0 lets the replacement answer immediately.
            HttpServer server = status == 0 ? null : serve(status, "<html>", new CountDownLatch(0));
            try {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                View progress = activity.findViewById(R.id.progressBar);
                // Every kind of failure must still hide the progress bar and leave no tabs.
                Host.waitFor(() -> progress.getVisibility() == View.GONE);
                assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabHome)).getTabCount());
            } finally {
                // Stopped in finally so the port is free for the next case and for ContentServer's
                // restart.
                if (server != null) server.stop(0);
            }
        }
        ContentServer.start(8080);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network marked disconnected, the screen must show the connection-error toast.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.internet_connection_error_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToTheEndOfATemplatePageLoadsTheNextPage() throws Exception {
        // Writes a catalogue of one category and twelve templates with ids 101 to 112, one
        // tab-separated row each, and points the content server at it through contentserver.root.
        File root = Files.createTempDirectory("catalogue").toFile();
        StringBuilder rows = new StringBuilder("category\t1\tBirthday\n");
        // For i = 1 this gives the tab-separated fields template, 101, 1, t1 and 0.
        for (int i = 1; i <= 12; i++) rows.append("template\t").append(100 + i).append("\t1\tt").append(i).append("\t0\n");
        Files.write(new File(root, "catalogue.tsv").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        ContentServer.stop();
        System.setProperty("contentserver.root", root.getPath());
        try {
            ContentServer.start(8080);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.waitFor(() -> templates(activity) != null && templates(activity).recyclerTemplate.getChildCount() > 0);
            CategoryTempleteFragment page = templates(activity);
            // Ten on the first page means the server pages by ten, so the last two arrive only
            // after scrolling; the last item then has id 100 + 12 = 112.
            assertEquals(10, page.allListModel.size());
            // Scrolling far past the end brings the last row into view, and that should request
            // the next page.
            page.recyclerTemplate.scrollBy(0, 10000);
            Host.waitFor(() -> page.allListModel.size() >= 12 && !page.mSwipeRefresh.isRefreshing());
            assertEquals(12, page.allListModel.size());
            assertEquals(112, page.allListModel.get(11).getId());
        } finally {
            // Cleared so later server starts don't read this catalogue.
            System.clearProperty("contentserver.root");
        }
    }

    @Test
    public void aTemplateDownloadsOnceWithItsPercentageThenOpensInTheEditor() throws Exception {
        MainActivity activity = home();
        RecyclerView grid = templates(activity).recyclerTemplate;
        Host.waitFor(() -> grid.getChildCount() == 2);
        // Two seconds of virtual time pass before each click, so a short repeat-click interval
        // can't swallow it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        grid.getChildAt(0).performClick();
        // Without READ_MEDIA_IMAGES, the click only asks for the permission, which Robolectric
        // records as a started REQUEST_PERMISSIONS intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        grid.getChildAt(0).performClick();
        // Captured right after the click, while the download dialog is still the latest; the view
        // keeps the last text set on it.
        TextView percentage = ShadowDialog.getLatestDialog().findViewById(R.id.tv_download);
        Intent editor = waitForStart(activity);
        assertEquals("100%", percentage.getText().toString());
        assertEquals(StoryEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The unpacked folder is named after the zip without its extension: framezip/bday_one.zip
        // becomes StoryMask/bday_one.
        assertEquals("framezip/bday_one.zip", ((MaskModel) editor.getSerializableExtra("selectedMaskModel")).getZip());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "StoryMask/bday_one");
        assertTrue(new File(folder, "frame.png").exists() && new File(folder, "mask_1.png").exists());

        // With the files already present, the editor starts at once with no wait, so the template
        // downloads only once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        grid.getChildAt(0).performClick();
        assertEquals(StoryEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadCutOffMidwayFailsAndOpensNothing() throws Exception {
        MainActivity activity = home();
        RecyclerView grid = templates(activity).recyclerTemplate;
        Host.waitFor(() -> grid.getChildCount() == 2);
        ContentServer.stop();
        // Sends part of the zip, then resets the connection.
        ServerSocket server = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    // Reads the request so the client has finished sending before the reply
                    // arrives.
                    s.getInputStream().read(new byte[8192]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().write(new byte[5000]);
                    Thread.sleep(300);
                    // A linger of 0 makes the close at the end of the try send a reset instead of
                    // a normal end of stream.
                    s.setSoLinger(true, 0);
                } catch (Exception e) {
                    // accept throws once server.close runs in the finally below, and that ends
                    // this thread.
                    return;
                }
            }
        }).start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            grid.getChildAt(0).performClick();
            Host.waitFor(() -> app.getString(R.string.txt_sorry_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A failed download must leave no partly unpacked template folder behind.
            assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "StoryMask/bday_one").exists());
        } finally {
            server.close();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the first non-null result is kept
     * in the array rather than fetched a second time.
     */
    private static Intent waitForStart(MainActivity activity) throws Exception {
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void myStoriesListsTheSavedStoriesNewestFirstAndOpensTheShareScreen() throws Exception {
        ContentServer.stop();
        // The latch holds the categories back until My Stories is showing, so they arrive for a
        // home page that is no longer shown.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = serve(200, "{\"status\":\"1\",\"message\":\"\",\"data\":[{\"id\":1,\"category_name\":\"A\"}]}", answer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            View progress = activity.findViewById(R.id.progressBar);
            // Chosen before the categories have arrived: they arrive at a page no longer shown.
            activity.findViewById(R.id.btn_my_stories).performClick();
            // Runs the fragment switch now, before the categories are released.
            activity.getSupportFragmentManager().executePendingTransactions();
            answer.countDown();
            Host.waitFor(() -> progress.getVisibility() == View.GONE);
        } finally {
            server.stop(0);
        }
        Host.idleFor(100);
        // With no stories saved yet, the text view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());

        File folder = activity.getExternalFilesDir("/");
        String[] names = {"Story_b.png", "Story_a.png", "Story_c.png"};
        for (int i = 0; i < names.length; i++) {
            File story = new File(folder, names[i]);
            story.createNewFile();
            // Modification times of 1000000, 2000000 and 3000000 ms go to b, a and c, so newest
            // first is c, a, b, and row 0 must be Story_c.png regardless of name order.
            story.setLastModified(1000000L * (i + 1));
        }
        // Clicked again so the list is read after the files exist.
        activity.findViewById(R.id.btn_my_stories).performClick();
        Host.idleFor(100);
        RecyclerView stories = activity.findViewById(R.id.recycler);
        Host.waitFor(() -> stories.getChildCount() == 3);
        assertFalse(activity.findViewById(R.id.text).getVisibility() == View.VISIBLE);
        stories.getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(Uri.parse(share.getStringExtra("uriImage")).getPath().endsWith("Story_c.png"));
        // The default of true makes a missing extra fail the check.
        assertFalse(share.getBooleanExtra("isEdit", true));
    }
}
