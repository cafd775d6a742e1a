/*
 * Lists the primary templates, the same set the other adapters use as their downloaded test, so
 * every row is bound with the DOWNLOADED state. The options button is hidden for templates that
 * TemplateParser.isBuiltIn reports as built in by id, and shown for the rest. The base constructor
 * skips placeholder drawables and ad positions for this class, and getItemCount counts no ads, so
 * a row position is the list index.
 */
package com.gallevio.cloudlib.template.adapter;

import android.view.View;

import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateParser;
import com.gallevio.cloudlib.template.holder.ProgressTemplateHolder;
import com.gallevio.cloudlib.template.ui.TemplateFragment;

import java.util.List;

public final class GroupTemplateAdapter extends TemplateAdapterBase {

    public GroupTemplateAdapter(TemplateFragment fragment, View.OnClickListener listener) {
        super(fragment,listener);
    }

    @Override
    public final void clearTemplates() {
    }

    @Override
    public final List<TemplateInfo> getTemplates() {
        return primaryTemplates;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void addTemplates(List<TemplateInfo>infos) {
        // Appends to this adapter's own copy, which the base class filled from TemplateManager;
        // the manager's list is not changed here.
        primaryTemplates.addAll(infos);
    }

    @Override
    public final int getItemCount() {
        return primaryTemplates != null ? primaryTemplates.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final TemplateInfo getTemplate(int position) {
        return primaryTemplates.get(position);
    }

    @Override
    protected final void bindTemplate(ProgressTemplateHolder holder, TemplateInfo aTemplate) {
        // The built-in check runs on every bind because holders are recycled and may carry the
        // visibility from another row.
        if (TemplateParser.isBuiltIn(aTemplate.getId())) {
            holder.optionsButton.setVisibility(View.GONE);
        } else {
            holder.optionsButton.setVisibility(View.VISIBLE);
        }
        ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.DOWNLOADED);
    }
}
