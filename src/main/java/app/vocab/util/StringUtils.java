/*
 * Static helpers used across screens. Screen size and dp conversion read the context's display
 * metrics, and randomString draws lower-case keys from one shared Random. readRaw turns a raw
 * resource into a UTF-8 string. The state and argument checks throw without a message, and the
 * background and text-colour setters resolve resource ids through the view's own resources.
 */
package app.vocab.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/** Small helpers shared by the app's screens. */
public class StringUtils {
    /**
     * This one instance, created without a seed, serves every call to randomString.
     */
    public static final Random random = new Random();

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Lower-case letters and digits, e.g. a device key. */
    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is one of 36, picked uniformly, so a length of 8 gives 36^8 possible
            // keys; a length of 0 returns an empty string.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** No decoding: the text is returned as it is. */
    public static String decode(String text) {
        return text;
    }

    /** The raw resource as UTF-8 text, or null when it can't be read. */
    public static String readRaw(Context context, int resId) {
        // try-with-resources closes the stream on both the normal path and the IOException path.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns how many bytes it filled, so only the first n bytes go to out; the loop
            // ends when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void checkState(boolean state) {
        if (!state) throw new IllegalStateException();
    }

    public static void checkArgument(boolean argument) {
        if (!argument) throw new IllegalArgumentException();
    }

    public static void setDrawable(View view, int drawableId) {
        view.setBackground(view.getResources().getDrawable(drawableId));
    }

    /** Replaces the background and keeps the view's padding. */
    public static void applyBackground(View view, int drawableId) {
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the four values are saved first and put back afterwards.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(drawableId);
        view.setPadding(left, top, right, bottom);
    }

    public static void applyTextColor(TextView view, int colorId) {
        view.setTextColor(view.getResources().getColor(colorId));
    }

    public static float dpToPx(Context context, float dp) {
        // Multiplies by the display density, so 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
