/*
 * Returns the argument as given if it is not null; a null argument throws NullPointerException
 * with the message, for JsonTreeWriter per its annotation.
 */
package com.google.gson.internal.bind;

import com.android.tools.r8.annotations.SynthesizedClass;

@SynthesizedClass(JsonTreeWriter.class)
public class JsonTreeWriter_$$ExternalSynthetic0 {
    public static Object requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
