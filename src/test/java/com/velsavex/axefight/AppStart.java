/*
 * Drives the app in Robolectric from the command line. It builds AppActivity, optionally seeds the
 * stored game parameters, then treats each semicolon-separated call as a static JNIHelper method
 * name plus words. It looks the method up by name and argument count, converts the words to int or
 * String, invokes it and drains the main looper. After a one-second wait and a last drain it
 * prints the latest toast and walks the content view tree.
 */
package com.velsavex.axefight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavex.jni.JNIHelper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches AppActivity and plays the script bridge's calls, given as
 * -Dcalls='name arg arg;name arg' (the last argument takes the rest of a call), with the game
 * parameters from -DgameParam stored where GameSdk reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String gameParam = System.getProperty("gameParam");
        if (gameParam != null) {
            // Written before any bridge call so that a later showAd sees these parameters; commit
            // rather than apply makes the write finish before the calls start.
            activity.getSharedPreferences("game_sdk", 0).edit().putString("game_param", gameParam).commit();
        }
        for (String call : System.getProperty("calls", "").split(";")) {
            // Blank segments, such as the single empty one when no calls property is given or one
            // after a trailing semicolon, give an empty name and are skipped.
            String name = call.trim().split(" ", 2)[0];
            if (name.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (Method method : JNIHelper.class.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The limit keeps the remainder in the last word: against one String parameter,
                // "showToast hello world" gives ["showToast", "hello world"]. A call with too few
                // words yields a shorter array and fails the length check.
                String[] words = call.trim().split(" ", types.length + 1);
                if (method.getName().equals(name) && words.length == types.length + 1) {
                    found = true;
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < args.length; i++) {
                        // Only int and String parameters are handled; a non-numeric word for an
                        // int throws NumberFormatException and ends the run.
                        args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                    }
                    System.out.println("> " + call.trim());
                    // Allows methods that are not public to be invoked as well.
                    method.setAccessible(true);
                    method.invoke(null, args);
                    // Runs what the call posted to the main thread, including runOnGLThread work,
                    // before the next call is played.
                    shadowOf(Looper.getMainLooper()).idle();
                    // Only the first matching method runs for each call.
                    break;
                }
            }
            if (!found) {
                System.out.println("> " + call.trim() + ": no JNIHelper method of that name takes these arguments");
            }
        }
        // Real time lets work on other threads post its results, which the following idle then
        // runs.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Views over the game view:");
        print((ViewGroup) activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Views without an id print "-"; the others print their resource entry name.
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            // Anything neither VISIBLE nor INVISIBLE is printed as gone.
            String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + visibility + text);
            // Nested groups are printed depth-first, with two more spaces of indent per level.
            if (view instanceof ViewGroup) {
                print((ViewGroup) view, indent + "  ");
            }
        }
    }
}
