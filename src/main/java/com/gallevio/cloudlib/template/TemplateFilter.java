package com.gallevio.cloudlib.template;

/**
 * The filter a template cell's photo is shown with, by id and strength; read and written with Gson
 * as part of a saved collage.
 */
public class TemplateFilter {
    public int id;
    public int progress;
}
