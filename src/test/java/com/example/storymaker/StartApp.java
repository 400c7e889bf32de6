/*
 * Runs the app's launch from start to finish under Robolectric. It starts the local content server
 * on port 8080, marks Robolectric's networks as online, then builds MainActivity and waits until
 * its category tabs and template list have content. The output is the printed tab names and lock
 * states, plus a PNG of the whole window.
 */
package com.example.storymaker;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.storymaker.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;

/**
 * The app's start (README): the content server and MainActivity under Robolectric; prints what the
 * first screen shows and writes a picture of it to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so the server is already up when the screen first
        // loads.
        ContentServer.start(8080);
        Host.online(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabHome);
        // Waits, up to Host.waitFor's 15 seconds, for at least one tab and one template row. The
        // two further seconds let later work on the main looper finish before anything is printed
        // or drawn.
        Host.waitFor(() -> tabs.getTabCount() > 0 && ((RecyclerView) activity.findViewById(R.id.recyclerTemplate)).getChildCount() > 0);
        Host.idleFor(2000);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's name is read from the unselected-name label in its custom view.
            System.out.println("tab: " + ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_cate_name_unselect)).getText());
        }
        RecyclerView templates = activity.findViewById(R.id.recyclerTemplate);
        for (int i = 0; i < templates.getChildCount(); i++) {
            View lock = templates.getChildAt(i).findViewById(R.id.iv_lock);
            // Templates are numbered from 1; a visible lock icon marks a locked one.
            System.out.println("template " + (i + 1) + (lock.getVisibility() == View.VISIBLE ? " (locked)" : ""));
        }
        Host.picture(activity.getWindow().getDecorView(), "target/start.png");
        System.out.println("picture: target/start.png");
    }
}
