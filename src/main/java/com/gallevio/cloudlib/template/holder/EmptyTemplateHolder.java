/*
 * A holder that binds no views: findViews is empty, so every inherited view field stays null.
 */
package com.gallevio.cloudlib.template.holder;

import android.view.View;

public final class EmptyTemplateHolder extends BaseTemplateHolder {

    public EmptyTemplateHolder(View itemView) {super(itemView);}

    @Override
    protected final void findViews(View itemView) {}
}
