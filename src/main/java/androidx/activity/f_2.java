package androidx.activity;

import java.util.Objects;

public final class f_2 {

    /** Checks that a value is there. */
    public static void f(Object value) {
        Objects.requireNonNull(value);
    }
}
