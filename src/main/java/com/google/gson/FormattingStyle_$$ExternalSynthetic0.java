/*
 * Throws NullPointerException with the given message when value is null, and otherwise returns
 * value itself; the annotation ties it to FormattingStyle.
 */
package com.google.gson;

import com.android.tools.r8.annotations.SynthesizedClass;

@SynthesizedClass(FormattingStyle.class)
public class FormattingStyle_$$ExternalSynthetic0 {
    public static Object requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
