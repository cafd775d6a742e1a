package com.alterel.base.crash;

import android.content.Context;

import java.util.concurrent.TimeoutException;

/**
 * Sorts a crash by what its report needs besides the stack: the stacks of all threads when memory
 * or threads ran out or a finalizer hung, logcat when the platform threw, dex details when a
 * class failed to load or link. Each rule looks at the whole cause chain.
 */
final class CrashClassifier {

    private CrashClassifier() {
    }

    /**
     * Reads the APK's dex details once, for the dexnum line of every report.
     */
    static void init(Context context) {
        if (StackTraceFormatter.dexCount == 0) {
            StackTraceFormatter.getDexInfo(context.getApplicationContext());
        }
    }

    static boolean needsAllThreadStacks(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError || (t instanceof TimeoutException
                    && String.valueOf(t.getMessage()).contains("finalize"))) {
                return true;
            }
        }
        return false;
    }

    static boolean needsLogcat(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t.getClass().getName().startsWith("android.")) {
                return true;
            }
        }
        return false;
    }

    static boolean needsDexInfo(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof LinkageError || t instanceof ClassNotFoundException) {
                return true;
            }
        }
        return false;
    }
}
