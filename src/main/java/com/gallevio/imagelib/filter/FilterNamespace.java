/*
 * Final class with no members; it holds no state or behavior.
 */
package com.gallevio.imagelib.filter;

public final class FilterNamespace {
}
