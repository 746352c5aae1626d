package com.zalvotec.classes;

public final class R {
    public static final class string {
        public static final int debug_call_location = 2131624033;
    }
}
