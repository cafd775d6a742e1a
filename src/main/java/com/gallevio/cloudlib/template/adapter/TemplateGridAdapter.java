/*
 * Shows a fixed list of templates in a two-column grid. Each cell is half the shorter screen side
 * minus the margins, and its height follows the template's image ratio. Each bind sizes the
 * holder's image through applySize and then starts the image load with the shared click listener.
 * The list is copied once in the constructor.
 */
package com.gallevio.cloudlib.template.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.common.DisplayUtils;
import com.gallevio.cloudlib.common.UIUtils;
import com.gallevio.cloudlib.template.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

public final class TemplateGridAdapter extends RecyclerView.Adapter {
    private List<TemplateInfo> templates = new ArrayList<>();
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    protected int screenWidth;
    protected int itemHeight;
    /**
     * For a 1080 px shorter side, itemHeight is round(1080 / 2.037736) = 530.
     */
    private float aspectRatio = 2.037736F;

    public TemplateGridAdapter(Context context, List<TemplateInfo>infos,
                               View.OnClickListener listener) {
        inflater = LayoutInflater.from(context);
        templates.addAll(infos);
        clickListener = listener;
        screenWidth = DisplayUtils.getMinScreenSize(context);
        // The float division is rounded to the nearest pixel rather than truncated.
        itemHeight = Math.round(screenWidth / aspectRatio);
    }

    @Override
    public final int getItemCount() {
        return templates.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TemplateViewHolder item = (TemplateViewHolder) holder;
        TemplateInfo template = position >= 0 && position < templates.size()?
                templates.get(position):null;
        // Half the side minus one and a half 16 dp gaps: with a 1080 px side and 16 dp = 48 px,
        // the width is 540 − 72 = 468 px.
        int itemWidth = screenWidth / 2-
                UIUtils.dpToPx(AppContext.getAppContext().getResources(),
                        16.0F) * 3 / 2;
        // Sizing runs first because loadImage asks Glide for a bitmap at the size that applySize
        // stores.
        item.applySize(template, itemWidth);
        item.loadImage(template,template.logoUrl,clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.cloudlib_template_infos_list, parent, false);
        return new TemplateViewHolder(itemView);
    }
}
