/*
 * Lists a separately filled set of hot templates, with ad rows placed by the base class, and flags
 * templates newer than the last recorded one. The constructor reads the newest hot id from the
 * default shared preferences. bindTemplate shows the "new" badge on any template whose id is
 * greater than that value, and stores the highest id bound so far. newestHotId is fixed for the
 * life of the adapter, so badges stay visible during this session and disappear only in adapters
 * created after the id was saved. The lock icon and the download state follow the same rules as
 * the secondary list.
 */
package com.gallevio.cloudlib.template.adapter;

import android.preference.PreferenceManager;
import android.view.View;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.holder.ProgressTemplateHolder;
import com.gallevio.cloudlib.template.ui.TemplateFragment;

import java.util.LinkedList;
import java.util.List;

public final class HotTemplateAdapter extends TemplateAdapterBase {
    private LinkedList<TemplateInfo> hotTemplates;
    private boolean isPayingUser;
    /**
     * Baseline read from preferences; the default of 0 means that on first use every template with
     * a positive id counts as new.
     */
    private long newestHotId;
    /**
     * Highest id bound so far. It starts at the baseline and only grows, so a preference write
     * happens only when a larger id is bound.
     */
    private long latestSeenHotId;

    public HotTemplateAdapter(TemplateFragment fragment, View.OnClickListener listener) {
        super(fragment, listener);
        hotTemplates = new LinkedList<>();
        isPayingUser = CloudManager.getInstance().isPayingUser(context);
        newestHotId = PreferenceManager.getDefaultSharedPreferences(context).getLong(
                HOT_NEWEST_ID_KEY, 0);
        latestSeenHotId = newestHotId;
    }

    @Override
    public final List<TemplateInfo> getTemplates() {
        return hotTemplates;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void addTemplates(List<TemplateInfo>infos) {
        // The list becomes null only after release, and then templates added later are dropped.
        if (hotTemplates != null) {
            hotTemplates.addAll(infos);
        }
    }

    @Override
    public final void clearTemplates() {
        // Clears only this list; the ads placed by the base class stay, and so do their row
        // positions.
        if (hotTemplates != null && !hotTemplates.isEmpty()) {
            hotTemplates.clear();
        }
    }

    @Override
    public final void release() {
        super.release();
        if (hotTemplates != null && !hotTemplates.isEmpty()) {
            hotTemplates.clear();
            hotTemplates = null;
        }
    }

    @Override
    public final int getItemCount() {
        // An empty hot list reports zero rows even when ads are placed, so ads never appear alone;
        // otherwise 10 templates and 2 ads give 12 rows.
        return hotTemplates != null && !hotTemplates.isEmpty() ? hotTemplates.size() +
                getAdCount() : 0;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final TemplateInfo getTemplate(int position) {
        // Turns the row into a list index by skipping the ad rows before it; an index outside the
        // list, or a null list after release, gives null.
        int index = toDataIndex(position);
        if (index >= 0 && hotTemplates != null && index < hotTemplates.size()) {
            return hotTemplates.get(index);
        }
        return null;
    }

    @Override
    final void bindTemplate(ProgressTemplateHolder holder, TemplateInfo aTemplate) {
        boolean showHotIcon = false;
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
        if(showHotIcon) {
            holder.hotIcon.setImageResource(R.drawable.cloudlib_template_lock);
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }
        if (holder.hotNewIcon != null) {
            // Compared with the fixed baseline rather than latestSeenHotId, so every template
            // newer than the stored id keeps its badge while this adapter lives.
            if (aTemplate.getId() > newestHotId) {
                holder.hotNewIcon.setImageResource(R.drawable.sign_newtemplate);
                holder.hotNewIcon.setVisibility(View.VISIBLE);
                // Writing only when the id is greater than latestSeenHotId stops repeated binds of
                // the same rows from rewriting preferences; apply() stores the value
                // asynchronously.
                if (aTemplate.getId() > latestSeenHotId) {
                    latestSeenHotId = aTemplate.getId();
                    PreferenceManager.getDefaultSharedPreferences(
                            AppContext.getContext()).edit()
                            .putLong(HOT_NEWEST_ID_KEY, latestSeenHotId).apply();
                }
            } else {
                holder.hotNewIcon.setVisibility(View.GONE);
            }
        }
        if (downloaded) {
            ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.DOWNLOADED);
        } else {
            ProgressTemplateHolder.setButtonState(holder.downloadedText, TemplateStatus.NOT_DOWNLOADED);
        }
    }

    /**
     * Preference key shared by the read in the constructor and the write in bindTemplate.
     */
    private static final String HOT_NEWEST_ID_KEY = "newestHotID";
}
