/*
 * Member-less interface; implementing it adds no methods to a type.
 */
package com.gallevio.imagelib.camera;

public interface EmptyMarkerB {

}
