import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeto.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in for the Android host: starts one screen of the app under Robolectric the way a device
 * would, signed in as a user of the chosen type (the sign-in itself is not part of this code, so
 * this writes the preferences it would), lets the screen load from the school server, then prints
 * the visible texts and saves a picture of the screen. Not a test: it asserts nothing. Run it as
 * the README says, with -Dhost.user=1|2|3, -Dhost.activity=NotificationActivity,
 * -Dhost.extras="key=text;key:int=5;key:bool=true", -Dhost.url and -Dhost.seed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("host.user", "2");
        String url = System.getProperty("host.url", "http://127.0.0.1:8080/");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("host.seed", "stubs/server/seed.json"))), "UTF-8")).getAsJsonObject();

        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = context.getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, com.google.gson.JsonElement> pref : seed.getAsJsonObject("SignIn").getAsJsonObject(user).entrySet()) {
            if (pref.getValue().getAsJsonPrimitive().isBoolean()) {
                prefs.putBoolean(pref.getKey(), pref.getValue().getAsBoolean());
            } else if (pref.getValue().getAsJsonPrimitive().isNumber()) {
                prefs.putInt(pref.getKey(), pref.getValue().getAsInt());
            } else {
                prefs.putString(pref.getKey(), pref.getValue().getAsString());
            }
        }
        prefs.putString("BaseUrl", url).putString("Token", seed.get("Token").getAsString()).commit();

        Intent intent = new Intent().setClassName(context, "com.belmeto.ui." + System.getProperty("host.activity", "NotificationActivity"));
        for (String extra : System.getProperty("host.extras", "").split(";")) {
            if (extra.isEmpty()) {
                continue;
            }
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        // The replies come back on the main looper: run it while the screen loads.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.wait", 3);
        // A device's main looper runs all the time; here queued work runs only inside idle(), and
        // only until host.wait seconds (default 3) have passed, so replies that arrive later are
        // never printed or drawn.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        // Here the window is measured and laid out by hand at a fixed 1080 by 1920 pixels, whereas
        // on a device the framework lays it out at the real screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getClass().getSimpleName() + " as user type " + user);
        print(root);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("host.png", "target/host.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
