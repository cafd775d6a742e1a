/*
 * Lists a separately filled set of templates, with ad rows placed by the base class. Each row is
 * marked DOWNLOADED when its template is also in the primary list, and NOT_DOWNLOADED otherwise.
 * Row positions are turned into list indices through toDataIndex. This is the only adapter whose
 * ads the base class gives a key built from adKeyPrefix and the row position.
 */
package com.gallevio.cloudlib.template.adapter;

import android.view.View;

import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.holder.ProgressTemplateHolder;
import com.gallevio.cloudlib.template.ui.TemplateFragment;

import java.util.LinkedList;
import java.util.List;

public final class LocalTemplateAdapter extends TemplateAdapterBase {
    private LinkedList<TemplateInfo> templates;

    public LocalTemplateAdapter(TemplateFragment fragment, View.OnClickListener listener) {
        super(fragment, listener);
        templates = new LinkedList<>();
    }

    @Override
    public final List<TemplateInfo> getTemplates() {
        return templates;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void addTemplates(List<TemplateInfo>infos) {
        // After release the list may be null, and then the templates passed in are dropped.
        if (templates != null) {
            templates.addAll(infos);
        }
    }

    @Override
    public final void clearTemplates() {
        // Ads placed by the base class are kept, so their rows stay reserved for the next fill.
        if (templates != null && !templates.isEmpty()) {
            templates.clear();
        }
    }

    @Override
    public final void release() {
        super.release();
        if (templates != null && !templates.isEmpty()) {
            templates.clear();
            templates = null;
        }
    }

    @Override
    public final int getItemCount() {
        // An empty list reports no rows at all, so ads are hidden until templates arrive; 6
        // templates and 1 ad give 7 rows.
        return templates != null && !templates.isEmpty() ? templates.size()
                + getAdCount() : 0;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final TemplateInfo getTemplate(int position) {
        // Ad rows are skipped before the index is checked; an index outside the list, or a null
        // list, gives null instead of throwing.
        int index = toDataIndex(position);
        if (index >= 0 && templates != null && index < templates.size()) {
            return templates.get(index);
        }
        return null;
    }

    @Override
    protected final void bindTemplate(ProgressTemplateHolder holder, TemplateInfo aTemplate) {
        // Membership in the primary snapshot decides the state; it changes only when the base
        // class reloadTemplates refreshes that snapshot.
        if (primaryTemplates.contains(aTemplate)) {
            ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.DOWNLOADED);
        } else {
            ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.NOT_DOWNLOADED);
        }
    }
}
