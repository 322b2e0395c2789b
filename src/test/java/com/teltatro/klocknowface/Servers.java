/*
 * Runs a MockWebServer for Robolectric tests on the loopback port taken from an app string
 * resource, so the app reaches it through its own configured URL. Every request is recorded first,
 * then answered from answers, which is keyed by the path with the query dropped, or with a success
 * JSON when no answer is set. Tests read recorded form bodies back through bodies. They poll for
 * asynchronous results with await, which keeps draining the main looper so that callbacks posted
 * from the server's threads run.
 */
package com.teltatro.klocknowface;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: a MockWebServer on the port a setting names, answering by path, and waits on the main looper. */
public class Servers {
    public final MockWebServer server = new MockWebServer();
    /**
     * Read on every dispatch from the server's threads, so a test can swap an entry between two
     * requests and the next request gets the new answer.
     */
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Appended from the server's threads and read from the test thread, hence the copy-on-write
     * list; it keeps every request in arrival order.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public Servers(int setting) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Uri.parse(...).getPath() drops the query, so "/login?x=1" still finds the
                // "/login" answer.
                MockResponse answer = answers.get(Uri.parse(request.getPath()).getPath());
                return answer != null ? answer : new MockResponse().setBody("{\"success\":true}");
            }
        });
        String url = RuntimeEnvironment.getApplication().getString(setting);
        server.start(InetAddress.getByName("127.0.0.1"), Uri.parse(url).getPort());
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /** The decoded form body of each request to path, in order. */
    public List<String> bodies(String path) {
        List<String> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            // Compared with the full request path, query included, unlike the dispatcher, so a
            // request that carried a query string is not listed here.
            if (request.getPath().equals(path)) {
                // clone() reads a copy of the buffer so the recorded body stays readable for later
                // calls. '+' becomes a space before percent-decoding, as in form encoding, so
                // "a+b%2B" yields "a b+".
                found.add(Uri.decode(request.getBody().clone().readUtf8().replace('+', ' ')));
            }
        }
        return found;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 15 seconds, draining the main looper before each 20 ms sleep so that
        // posted callbacks run and can make done true.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more drain after done holds, so anything the last callback posted also runs before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog showing text to be the latest one. */
    public static AlertDialog awaitDialog(String text) throws InterruptedException {
        try {
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing() && text.equals(dialogText()));
        } catch (AssertionError e) {
            // Puts the latest dialog's text in the failure message to show what was on screen
            // instead of the expected text.
            throw new AssertionError("no dialog \"" + text + "\"; latest: " + (ShadowDialog.getLatestDialog() instanceof AlertDialog ? dialogText() : null));
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        // Assumes a latest dialog exists and has an android.R.id.message view; without one this
        // throws rather than returning null.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
