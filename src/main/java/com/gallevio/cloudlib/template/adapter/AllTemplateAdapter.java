/*
 * Lists the secondary templates that the base class copied from TemplateManager, and marks each
 * row with a lock icon and a download state. Rows are read straight from secondaryTemplates and
 * ads are not counted, so a row position is the list index. In bindTemplate a template found in
 * primaryTemplates counts as downloaded. Otherwise a non-paying user sees the lock on a template
 * whose valueType is 0, unless TemplateManager reports it unlocked.
 */
package com.gallevio.cloudlib.template.adapter;

import android.view.View;

import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.holder.ProgressTemplateHolder;
import com.gallevio.cloudlib.template.ui.TemplateFragment;

import java.util.List;

public final class AllTemplateAdapter extends TemplateAdapterBase {
    /**
     * Read once in the constructor, so a change in paying status shows only in adapters built
     * after it.
     */
    private boolean isPayingUser;

    public AllTemplateAdapter(TemplateFragment fragment, View.OnClickListener listener) {
        super(fragment, listener);
        isPayingUser = CloudManager.getInstance().isPayingUser(context);
    }

    @Override
    public final void clearTemplates() {
    }

    @Override
    public final List<TemplateInfo> getTemplates() {
        return secondaryTemplates;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void addTemplates(List<TemplateInfo>infos) {
        secondaryTemplates.addAll(infos);
    }

    @Override
    public final int getItemCount() {
        return secondaryTemplates.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final TemplateInfo getTemplate(int position) {
        return secondaryTemplates.get(position);
    }

    @Override
    protected final void bindTemplate(ProgressTemplateHolder holder, TemplateInfo aTemplate) {
        boolean showHotIcon = false;
        // Membership in the primary list is the download test, and contains compares with equals;
        // a downloaded template never shows the lock, whatever its valueType.
        boolean downloaded = primaryTemplates.contains(aTemplate);
        if (downloaded) {
            showHotIcon = false;
        } else if (!isPayingUser && aTemplate.valueType == 0) {
            showHotIcon = true;
        }
        if (showHotIcon) {
            if (TemplateManager.getInstance().isUnlocked(aTemplate)) {
                showHotIcon = false;
            }
        }
        if (showHotIcon) {
            holder.hotIcon.setImageResource(R.drawable.cloudlib_template_lock);
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }
        if (downloaded) {
            ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.DOWNLOADED);
        } else {
            ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.NOT_DOWNLOADED);
        }
    }
}
