/**
 * Stand-in for the Firebase client: no server here, so it answers once, on the main thread,
 * from the JSON file named by the property "firebase.data" (default stubs/firebase.json),
 * at the URL's path; a missing path or file ends in onCancelled. A removed listener gets no
 * answer that has not reached it yet.
 */
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class Firebase {
    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ValueEventListener, Runnable> answers = new HashMap<>();

    public Firebase(String url) {
        this.url = url;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        FirebaseError error = null;
        try {
            snapshot = new DataSnapshot(lookUp());
        } catch (Exception e) {
            error = new FirebaseError(e.getMessage());
        }
        final DataSnapshot answer = snapshot;
        final FirebaseError failure = error;
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                answers.remove(listener);
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(answer);
                }
            }
        };
        answers.put(listener, delivery);
        handler.post(delivery);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Runnable delivery = answers.remove(listener);
        if (delivery != null) {
            handler.removeCallbacks(delivery);
        }
    }

    private Object lookUp() throws Exception {
        Object node = new JSONObject(read(System.getProperty("firebase.data", "stubs/firebase.json")));
        for (String key : URI.create(url).getPath().split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            // A missing path fails here, whereas Firebase delivers a snapshot whose value is null.
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(key)) {
                throw new IOException("No data at " + url);
            }
            node = ((JSONObject) node).get(key);
        }
        return node;
    }

    private static String read(String path) throws IOException {
        try (Scanner scanner = new Scanner(new File(path), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
