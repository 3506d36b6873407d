/*
 * Groups seven integer constants with consecutive values in a nested holder class for other code
 * to reference.
 */
package com.google.android.gms.ads.resources;

public final class AdResources {

    /** Resource identifiers. */
    public static final class Ids {
        /**
         * These compile-time constants get inlined into callers, so changing a value requires
         * recompiling them.
         */
        public static final int s1 = 2131558460;
        public static final int s2 = 2131558461;
        public static final int s3 = 2131558462;
        public static final int s4 = 2131558463;
        public static final int s5 = 2131558464;
        public static final int s6 = 2131558465;
        public static final int s7 = 2131558466;
    }
}
