/*
 * No-op TemplateListener meant for subclassing, so callers override only the callbacks they need.
 * onTemplateSelected and onLoadingChanged are final and always do nothing.
 */
package com.gallevio.cloudlib.template.task;

import android.view.View;

import com.gallevio.cloudlib.template.TemplateInfo;

public class DefaultTemplateListener implements TemplateListener {

    @Override
    public void onTemplatesLoaded(TemplateResult message) {
    }

    @Override
    public void onDataChanged(boolean silent) {
    }

    @Override
    public final void onTemplateSelected(TemplateInfo currentTemplate) {
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onTemplateEvent(TemplateEvent message) {
    }

    @Override
    public void clickTemplateButton(View view) {
    }
}
