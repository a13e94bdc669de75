/*
 * Null-safe equality check: identical references, including both null, are equal; otherwise the
 * result is left.equals(right) when left is not null.
 */
package com.google.gson.internal;

import com.android.tools.r8.annotations.SynthesizedClass;

@SynthesizedClass(LinkedTreeMap.class)
public class LinkedTreeMap_$$ExternalSynthetic0 {
    public static boolean areEqual(Object left, Object right) {
        return left == right || (left != null && left.equals(right));
    }
}
