package com.gallevio.cloudlib.template;

/**
 * How far a template cell's photo is moved from the cell's centre, in the cell's own units; read
 * and written with Gson as part of a saved collage.
 */
public class TemplateOffset {
    public float x;
    public float y;
}
