/*
 * Empty abstract base that gives the parser classes a common supertype.
 */
package com.gallevio.photogrid.serial;

public abstract class BaseParser {
}
