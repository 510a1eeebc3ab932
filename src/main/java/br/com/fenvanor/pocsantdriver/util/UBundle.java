/*
 * Keeps long and string values in static maps, keyed by name. The maps are shared by the whole
 * process and their contents last until the process ends.
 */
package br.com.fenvanor.pocsantdriver.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class UBundle {
    private static Map<String, Long> longs = new HashMap<>();
    private static Map<String, String> strings = new HashMap<>();

    public static void setLong(String index, long number) {
        longs.put(index, number);
    }

    public static long getLong(String index, long defaultNumber) {
        // Returns defaultNumber only when the key is absent, so a stored value is returned even
        // when it equals the default.
        return longs.containsKey(index) ? longs.get(index) : defaultNumber;
    }

    /**
     * Unlike the other accessors, this reads from the given Bundle rather than from the static
     * maps.
     */
    public static String getString (String index, Bundle bundle) {
        return bundle.getString(index);
    }

    public static void setString(String index, String string){
        strings.put(index, string);
    }
}
