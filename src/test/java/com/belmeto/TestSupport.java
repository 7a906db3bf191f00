package com.belmeto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belmeto.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** Signs a user in for a test and waits for the app's server replies on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes what the sign-in stores for a user of the given type whose server is the given one. */
    public static void signIn(int userType, MockWebServer server) {
        Context context = RuntimeEnvironment.getApplication();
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
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
