package com.calrinia.iosphonex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Helper class for handle sharedPreferences easily.
 *
 */
public class Prefs {
    /**
     * Static and shared by every Prefs user. It is set once and points at the single "preferences"
     * file.
     */
    private static SharedPreferences sharedPreferences;
    private static Prefs prefsInstance;
    private static final String preferencesName = "preferences";

    private static final String LENGTH = "_length";

    /**
     * These defaults mean a missing numeric key reads as -1, the same as a stored -1. Use
     * contains() when the two must be told apart.
     */
    private static final int DEFAULT_INT_VALUE = -1;
    private static final float DEFAULT_FLOAT_VALUE = -1;
    private static final double DEFAULT_DOUBLE_VALUE = -1;
    private static final long DEFAULT_LONG_VALUE = -1;
    private static final boolean DEFAULT_BOOLEAN_VALUE = false;
    private static final String DEFAULT_STRING_VALUE = "";

    /**
     * Constructor for initialize objects.
     *
     * @param ctx   Context of application.
     */
    private Prefs(Context ctx){
        // The context is used only when the file is first opened. The application context keeps
        // the stored reference from tying up a passed-in activity.
        if(sharedPreferences == null)
            sharedPreferences = ctx.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Instance method for the Prefs class.
     *
     * @param ctx    Context of application.
     */
    public static Prefs with(Context ctx){
        // The first caller's context opens the file. Later calls return the same instance and
        // ignore their ctx.
        if(prefsInstance == null)
            prefsInstance = new Prefs(ctx);
        return prefsInstance;
    }
    /*
     * Read methods for handle read operations on SharedPrefrences object.
     */

    /**
     * Read a String value from SharedPrefrences
     *
     * @param key   The name of the preference to retrieve.
     * @return	the String value of preference.
     */
    public String read(@NonNull String key){
        return sharedPreferences.getString(key, DEFAULT_STRING_VALUE);
    }

    /**
     * Read a String value from SharedPrefrences
     *
     * @param key   the name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return	the preference value if it exists, or defValue
     */
    public String read(@NonNull String key,@NonNull String defaultValue){
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Write a String value to SharedPrefrences.
     *
     * @param key  The name of the preference to modify.
     * @param value  The new value for the preference.
     */
    public void write(@NonNull String key, @NonNull String value){
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Read a int value from SharedPrefrences.
     *
     * @param key    The name of the preference to retrieve.
     *
     * @return	the int value of the preference or -1 if it does not exist.
     */
    public int readInt(@NonNull String key){
        return sharedPreferences.getInt(key,DEFAULT_INT_VALUE);
    }


    /**
     * Read a int value from SharedPrefrences.
     *
     * @param key	the name of the preference to retrieve.
     * @param defaultValue	Value to return if this preference does not exist.
     *
     * @return	the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a int.
     */
    public int readInt(@NonNull String key, int defaultValue){
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Write a int value to SharedPrefrences
     *
     * @param key	The name of the preference to modify.
     * @param value	The new value for the preference.
     */
    public void writeInt(@NonNull String key, int value){
        sharedPreferences.edit().putInt(key, value).apply();
    }


    /**
     * Read a double value from SharedPrefrences
     *
     * @param key The name of the preference to retrieve.
     *
     * @return	the double value of the preference or -1 if it does not exist.
     */
    public double readDouble(@NonNull String key){
        // Doubles are stored as raw long bits, so this check is required. Without it the long
        // default -1 would decode to NaN, not -1.0.
        if(!contains(key))
            return DEFAULT_DOUBLE_VALUE;

        return Double.longBitsToDouble(readLong(key));
    }

    /**
     * Read a double value from SharedPrefrences
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     *
     * @return	the double value of the preference or defaultValue if it does not exist.
     */
    public double readDouble(@NonNull String key, double defaultValue){
        // Same check as above. The caller's default is returned without touching the long bits.
        if(!contains(key))
            return defaultValue;

        return Double.longBitsToDouble(readLong(key));
    }

    /**
     * Write a double value to SharedPrefrences.
     *
     * @param key   The name of the preference to modify.
     * @param value  The new value for the preference.
     */
    public void writeDouble(@NonNull String key, double value){
        // Raw bits keep the exact value, including -0.0 and NaN. For example, 1.0 is stored as the
        // long 4607182418800017408.
        writeLong(key, Double.doubleToRawLongBits(value));
    }


    /**
     * Read a float value from SharedPrefrences
     *
     * @param key The name of the preference to retrieve.
     *
     * @return	the float value of the preference or -1 if it does not exist.
     */
    public float readFloat(@NonNull String key){
        return sharedPreferences.getFloat(key,DEFAULT_FLOAT_VALUE);
    }

    /**
     * Read a float value from SharedPrefrences
     *
     * @param key	the name of the preference to retrieve.
     * @param defaultValue	Value to return if this preference does not exist.
     *
     * @return	the float value of the preference or defValue.
     */
    public float readFloat(@NonNull String key, float defaultValue){
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * Write a float value to SharedPrefrences.
     *
     * @param key	The name of the preference to modify.
     * @param value	The new value for the preference.
     */
    public void writeFloat(@NonNull String key, float value){
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Read a long value from SharedPrefrences
     *
     * @param key	The name of the preference to retrieve.
     *
     * @return	the long value of the preference or -1 if it does not exist.
     */
    public long readLong(@NonNull String key){
        return sharedPreferences.getLong(key, DEFAULT_LONG_VALUE);
    }

    /**
     * Read a long value from SharedPrefrences
     *
     * @param key	The name of the preference to retrieve.
     * @param defaultValue	Value to return if this preference does not exist.
     *
     * @return	the long value of the preference or value if it does not exist.
     */
    public long readLong(@NonNull String key, long defaultValue){
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Write a long value to SharedPrefrences
     *
     * @param key	T he name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void writeLong(@NonNull String key, long value){
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Read a boolean value from SharedPrefrences
     *
     * @param key	The name of the preference to retrieve.
     *
     * @return	the boolean value of the preference or false if it does not exist.
     */
    public boolean readBoolean(@NonNull String key){
        return sharedPreferences.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
    }

    /**
     * Read a boolean value from SharedPrefrences
     *
     * @param key	The name of the preference to retrieve.
     * @param defaultValue	Value to return if this preference does not exist.
     *
     * @return	the boolean value of the preference or value if it does not exist.
     */
    public boolean readBoolean(@NonNull String key, boolean defaultValue){
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Write a boolean value to SharedPrefrences.
     *
     * @param key	The name of the preference to modify.
     * @param value	The new value for the preference.
     */
    public void writeBoolean(@NonNull String key, boolean value){
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        // Older platforms have no putStringSet, so there the set is stored element by element
        // under indexed keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sharedPreferences.edit().putStringSet(key, values).apply();
        } else {
            putOrderedStringSet(key, values);
        }
    }

    /**
     * Layout: key + "_length" holds the count, and elements sit at key[0] .. key[n-1] in the set's
     * iteration order. Writing 2 values over an old set of 4 sets the length to 2, overwrites
     * key[0] and key[1], and removes key[2] and key[3].
     */
    public void putOrderedStringSet(String key, Set<String> values) {
        int count = 0;
        int oldLength = 0;
        if (sharedPreferences.contains(key + LENGTH)) {
            oldLength = readInt(key + LENGTH);
        }

        writeInt(key + LENGTH, values.size());
        for (String value : values) {
            write(key + "[" + count++ + "]", value);
        }
        // Drops leftover elements from a longer earlier set so the stored length and the entries
        // agree.
        for (int i = count; i < oldLength; i++) {
            remove(key + "[" + i + "]");
        }
    }

    /**
     * Remove a preference given by keyfrom shared preference.
     *
     * @param key	The name of the preference to remove.
     */
    public void remove(@NonNull String key) {
        // Also clears an indexed set stored under this key: first its length entry, then each
        // key[i]. Each removal is applied separately.
        if (contains(key+LENGTH)) {
            int numKeys = readInt(key+LENGTH);
            // A negative stored length removes only the length entry, not the elements.
            if (numKeys >= 0) {
                sharedPreferences.edit().remove(key+LENGTH).apply();
                for (int i = 0; i < numKeys; i++) {
                    sharedPreferences.edit().remove(key+"["+i+"]").apply();
                }
            }
        }
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Checks wether a preference exist or not.
     * @param key	key to be checked.
     * @return		true if exist, false if doesnt.
     */
    public boolean contains(@NonNull String key){
        return sharedPreferences.contains(key);
    }


    /**
     * Clear the sharedPreferences object
     */
    public void clear(){
        // Wipes the whole "preferences" file, including entries written by any other user of
        // Prefs.
        sharedPreferences.edit().clear().apply();
    }
}
