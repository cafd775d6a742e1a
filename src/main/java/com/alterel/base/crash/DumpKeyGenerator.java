package com.alterel.base.crash;

import java.util.zip.CRC32;

/**
 * The key that groups crashes of one kind: a CRC32, in decimal, over the type and top five frames
 * (class and method, no line numbers, so it holds across builds) of each throwable in the cause
 * chain.
 */
final class DumpKeyGenerator {
    private static final int FRAMES = 5;

    private DumpKeyGenerator() {
    }

    static String generate(Throwable throwable) {
        StringBuilder signature = new StringBuilder();
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            signature.append(t.getClass().getName());
            StackTraceElement[] frames = t.getStackTrace();
            for (int i = 0; i < frames.length && i < FRAMES; i++) {
                signature.append('|').append(frames[i].getClassName()).append('.').append(frames[i].getMethodName());
            }
            signature.append('\n');
        }
        CRC32 crc = new CRC32();
        crc.update(signature.toString().getBytes());
        return Long.toString(crc.getValue());
    }
}
