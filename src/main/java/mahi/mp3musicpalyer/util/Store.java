/*
 * Reads and writes the repeat and shuffle flags in the private "store" preferences file; both are
 * false until set. apply updates memory at once and writes to disk in the background, so a new
 * Store on the same file sees the values.
 */
package mahi.mp3musicpalyer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The repeat and shuffle flags, kept in SharedPreferences so they last.
 */
public class Store {
    private final SharedPreferences preferences;

    public Store(Context context) {
        preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    public boolean isrepeat() {
        return preferences.getBoolean("repeat", false);
    }

    public void putrepeat(boolean repeat) {
        preferences.edit().putBoolean("repeat", repeat).apply();
    }

    public boolean isshuffal() {
        return preferences.getBoolean("shuffal", false);
    }

    public void putshuffal(boolean shuffal) {
        preferences.edit().putBoolean("shuffal", shuffal).apply();
    }
}
