/*
 * Stand-in for an obfuscated prompt class, under its given name: it takes its settings and
 * a() shows nothing.
 */
package com.b.a;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(long value) {
        return this;
    }

    public a_2 b(long value) {
        return this;
    }

    public a_2 a(boolean value) {
        return this;
    }

    public void a() {
        Log.d("a_2", "no prompt on " + context.getClass().getSimpleName());
    }
}
