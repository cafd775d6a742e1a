package com.gallevio.cloudlib.template.task;

import android.view.View;

import com.gallevio.cloudlib.template.TemplateInfo;

/**
 * TemplateHandler calls these only while it holds a live listener and is not released. Every
 * onDataChanged call it makes passes true.
 */
public interface TemplateListener {

    /**
     * Called when a template list has been loaded.
     *
     * @param result the task result.
     */
    public void onTemplatesLoaded(TemplateResult result);

    /**
     * Called when a template event has been handled.
     *
     * @param result the event.
     */
    public void onTemplateEvent(TemplateEvent result);

    /**
     * Called when any data changed.
     */
    public void onDataChanged(boolean silent);

    /**
     * Called when the loading state changed.
     */
    public void onLoadingChanged(boolean loading);

    /**
     * Called when a template has been selected.
     *
     * @param currentTemplate the selected template.
     */
    public void onTemplateSelected(TemplateInfo currentTemplate);

    /**
     * Called when a template button has been clicked.
     * @param view the view.
     */
    public void clickTemplateButton(View view);
}
