/*
 * Shared helpers for the Robolectric tests. signIn writes the stored session that points the app
 * at a MockWebServer. waitFor pumps the main looper until a condition holds, since server replies
 * are handled there after arriving from background threads. holdReplies and release work as a
 * pair: holdReplies is set before a screen starts so its requests stay unanswered, and release
 * lets them go after the screen is destroyed. texts and scrollToEnd read and move RecyclerView
 * contents.
 */
package com.belmeto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.belmeto.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Signs a user in for a test and waits for the app's server replies on the main looper. */
public final class TestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSupport() {
    }

    /** Writes what the sign-in stores for a user of the given type whose server is the given one. */
    public static void signIn(int userType, MockWebServer server) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once rather than in the background, so the values are stored before the
        // screen under test reads them; tests check values such as StudentId "11" and token
        // test-token against these.
        context.getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("BaseUrl", server.url("/").toString())
                .putString("Token", "test-token")
                .putString("DbCon", "school1")
                .putInt("UserType", userType)
                .putString("UserId", "31")
                .putString("TeacherId", "31")
                .putString("ParentId", "21")
                .putString("StudentId", "11")
                .putString("SchoolCode", "SC1")
                .putString("SchoolId", "1")
                .commit();
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because replies arrive from real server and network
        // threads.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs every main-looper task that is due, where reply callbacks are posted, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // A short pause gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure, so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    /** Makes the server hold every reply, an HTTP 500, until the returned latch is counted down. */
    public static CountDownLatch holdReplies(MockWebServer server) {
        CountDownLatch release = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The wait's result is ignored, so an unreleased reply still goes out after five
                // seconds; each waiting request holds the thread serving it.
                release.await(5, TimeUnit.SECONDS);
                // An empty HTTP 500 reply makes the app take its error path.
                return new MockResponse().setResponseCode(500);
            }
        });
        return release;
    }

    /** Lets the held replies go and runs the main looper for half a second, so that they are handled. */
    public static void release(CountDownLatch replies) throws InterruptedException {
        // One countdown frees every dispatch waiting on the latch.
        replies.countDown();
        long end = System.currentTimeMillis() + 500;
        // Pumps for a fixed half second with no condition, since destroyed screens show nothing to
        // wait for.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lays the list out a few rows high and scrolls it to its top and back to its end, as the user does. */
    public static void scrollToEnd(RecyclerView list) {
        // An exact 1000 by 400 size fits only a few rows, so the list really has to scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        // Very large offsets are clamped at the ends, reaching the top and then the end of the
        // list whatever its length.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /** The texts of the shown TextViews under the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Subclasses of TextView, such as buttons, count as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, parents before children, so texts come back in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
