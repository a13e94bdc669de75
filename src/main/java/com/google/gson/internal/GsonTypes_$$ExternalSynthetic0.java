/*
 * True for the same reference, including two nulls; otherwise true only when left is non-null and
 * left.equals(right).
 */
package com.google.gson.internal;

import com.android.tools.r8.annotations.SynthesizedClass;

@SynthesizedClass(GsonTypes.class)
public class GsonTypes_$$ExternalSynthetic0 {
    public static boolean areEqual(Object left, Object right) {
        return left == right || (left != null && left.equals(right));
    }
}
