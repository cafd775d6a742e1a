/*
 * Returns StatFs block counts and block sizes as long values. Below SDK 18 each method calls the
 * int getter directly. From SDK 18 on it looks up the matching *Long method by reflection and
 * invokes it, and falls back to the int getter when the lookup or the call fails. The three
 * methods are independent and need no call order.
 */
package com.alterel.base.crash.util.storage;

import android.os.Build;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StatFsCompat {
    public static long getAvailableBlocksCompat(StatFs statFs) {
		// The assert runs only when assertions are enabled; otherwise a null statFs fails on the
		// first call made on it.
		assert (statFs != null);
		if (android.os.Build.VERSION.SDK_INT < 18) {
			return statFs.getAvailableBlocks();
		} else {
			Method method = null;
			try {
				// The method is looked up by name, so this class holds no direct reference to it.
				// If it is missing, a trace is printed and the int value is used.
				method = statFs.getClass().getMethod("getAvailableBlocksLong");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (method == null) {
				return statFs.getAvailableBlocks();
			}
			try {
				// The reflective result is a boxed Long, unboxed here. Any failure in the call
				// falls through to the int getter at the end.
				return (Long) method.invoke(statFs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return statFs.getAvailableBlocks();
	}

    public static long getBlockCountCompat(StatFs statFs) {
        assert (statFs != null);
        if (android.os.Build.VERSION.SDK_INT < 18) {
            return statFs.getBlockCount();
        } else {
            Method method = null;
            try {
                // Same lookup and fallback as getAvailableBlocksCompat, here for the total block
                // count.
                method = statFs.getClass().getMethod("getBlockCountLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method == null) {
                return statFs.getBlockCount();
            }
            try {
                return (Long) method.invoke(statFs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return statFs.getBlockCount();
    }

    public static long getBlockSizeCompat(StatFs statFs) {
        assert (statFs != null);
        if (android.os.Build.VERSION.SDK_INT < 18) {
            return statFs.getBlockSize();
        } else {
            Method method = null;
            try {
                // Same lookup and fallback, here for the size of one block in bytes.
                method = statFs.getClass().getMethod("getBlockSizeLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method == null) {
                return statFs.getBlockSize();
            }
            try {
                return (Long) method.invoke(statFs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return statFs.getBlockSize();
    }
}
