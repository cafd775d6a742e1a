/*
 * Empty marker interface; it declares no methods for implementers to supply.
 */
package com.gallevio.imagelib.filter;

public interface FilterItemMarker {
}
