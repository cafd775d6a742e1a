/*
 * Transforms a parsed resource before ResourceLoader passes it to its listener.
 */
package com.gallevio.baselib.resources;

public interface ResourceProcessor<T> {

    T process(T t);

}
