/*
 * Equal when both references match (both null counts) or when a non-null left says
 * left.equals(right); otherwise false.
 */
package com.google.gson.reflect;

import com.android.tools.r8.annotations.SynthesizedClass;

@SynthesizedClass(TypeToken.class)
public class TypeToken_$$ExternalSynthetic1 {
    public static boolean areEqual(Object left, Object right) {
        return left == right || (left != null && left.equals(right));
    }
}
