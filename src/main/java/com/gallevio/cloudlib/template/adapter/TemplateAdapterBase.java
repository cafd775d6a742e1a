/*
 * Holds the state shared by the template list adapters: copies of TemplateManager's primary and
 * secondary lists, ad items keyed by row position, placeholder drawables and the touch area of the
 * options button. Subclasses supply rows through getTemplate, getItemCount and bindTemplate. This
 * class picks the view type of each row, creates the holders, and binds ads, regular templates and
 * group templates. addAd puts each accepted ad at the next configured position and refreshes the
 * whole list, and toDataIndex turns a row position back into a template index. release drops the
 * shared lists and the ads.
 */
package com.gallevio.cloudlib.template.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.cmcm.ads.nativead.NativeAd;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.ads.AdItem;
import com.gallevio.cloudlib.ads.AdPositionCallback;
import com.gallevio.cloudlib.cloudparams.CloudParams;
import com.gallevio.cloudlib.common.UIUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.holder.BaseTemplateHolder;
import com.gallevio.cloudlib.template.holder.EmptyTemplateHolder;
import com.gallevio.cloudlib.template.holder.ProgressTemplateHolder;
import com.gallevio.cloudlib.template.holder.TemplateItemHolder;
import com.gallevio.cloudlib.template.ui.TemplateFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The TemplateAdapterBase is the base class of the template list adapters. It also places ad
 * items into the list.
 */
public abstract class TemplateAdapterBase extends RecyclerView.Adapter implements AdPositionCallback {
    /**
     * Snapshot of TemplateManager's primary list; subclasses use membership in it as their
     * downloaded test, and reloadTemplates refreshes it.
     */
    protected List<TemplateInfo> primaryTemplates = new ArrayList<>();
    /**
     * Snapshot of TemplateManager's secondary list, filled and refreshed the same way.
     */
    protected List<TemplateInfo> secondaryTemplates = new ArrayList<>();
    protected final TemplateFragment fragment;
    /**
     * Ad items keyed by row position; its size is the ad count that the list adapters add to their
     * item counts.
     */
    private SparseArray<AdItem> adsByPosition;
    /**
     * Row positions for ads, used in the order given; set only for adapters other than
     * GroupTemplateAdapter.
     */
    private int[] adPositions;
    /**
     * Number of ad slots already filled, which is also the index of the next entry in adPositions.
     */
    private int adCount = 0;
    private final Rect touchRect = new Rect();
    /**
     * Ids of templates bound at least once; an id is added on its first bind.
     */
    private Set<Long> shownIds = new HashSet<>();
    protected Drawable[] placeholderDrawables;
    /**
     * Containers of ads bound so far, each added once when its ad view is first created;
     * getAdViews returns this list.
     */
    private final List<View> adViews = new ArrayList<>();
    protected final Context context;
    private final int columnWidth;
    protected String adKeyPrefix;
    private final View.OnClickListener clickListener;
    private LayoutInflater inflater;

    public TemplateAdapterBase(TemplateFragment fragment,
            View.OnClickListener listener) {
        this.fragment = fragment;
        context = fragment.getActivity();
        inflater = LayoutInflater.from(context);
        clickListener = listener;
        columnWidth = fragment.getItemWidth();
        if (TemplateManager.getInstance().getPrimaryTemplates() != null) {
            primaryTemplates.addAll(TemplateManager.getInstance().getPrimaryTemplates());
        }
        if (TemplateManager.getInstance().getSecondaryTemplates() != null) {
            secondaryTemplates.addAll(TemplateManager.getInstance().getSecondaryTemplates());
        }
        adsByPosition = new SparseArray<>();
        // Group adapters get neither placeholders nor ad positions, so adPositions stays null for
        // them.
        if(!(this instanceof GroupTemplateAdapter)){
            placeholderDrawables = new Drawable[2];
            placeholderDrawables[0] = context.getResources().getDrawable(R.drawable.cloudlib_icon_templatewaiting);
            placeholderDrawables[1] =  context.getResources().getDrawable(R.drawable.cloudlib_icon_templatedownloading);
            placeholderDrawables[0].setBounds(0, 0, placeholderDrawables[0].getIntrinsicWidth(), placeholderDrawables[0].getIntrinsicHeight());
            placeholderDrawables[1].setBounds(0, 0, placeholderDrawables[1].getIntrinsicWidth(), placeholderDrawables[1].getIntrinsicHeight());
            adPositions = CloudParams.getInstance(context).getIntArray("ad", "templateAdPos");
            if (adPositions == null) {
                // Used when the remote parameters give no value: ads go at rows 4 and 9.
                adPositions = new int[] { 4, 9 };
            }
        }

        // Sets the touchable area of the options button.
        touchRect.left = columnWidth / 2;
        // The area covers the right half of a column and 54 dp from the top; for a 300 px column
        // it spans x 150 to 300.
        touchRect.right = columnWidth;
        touchRect.top = 0;
        touchRect.bottom = UIUtils.dpToPx(AppContext.getAppContext().getResources(), 54.0F);
    }

    /**
     * Rebuilds both snapshots from TemplateManager; it sends no change notification, so callers
     * must refresh the list themselves.
     */
    public final void reloadTemplates(){
        primaryTemplates.clear();
        secondaryTemplates.clear();
        if (TemplateManager.getInstance().getPrimaryTemplates() != null) {
            primaryTemplates.addAll(TemplateManager.getInstance().getPrimaryTemplates());
        }
        if (TemplateManager.getInstance().getSecondaryTemplates() != null) {
            secondaryTemplates.addAll(TemplateManager.getInstance().getSecondaryTemplates());
        }
    }

    public final List<View> getAdViews() {
        return adViews;
    }

    /**
     * Copies the first getAdCount positions, which are the filled slots because addAd uses
     * adPositions in order; with no ads it returns null rather than an empty array.
     */
    public final int[] getAdPositions() {
        int count = getAdCount();
        if (count > 0) {
            int[] result = new int[count];
            System.arraycopy(adPositions, 0, result, 0, count);
            return result;
        }
        return null;
    }

    public final int getAdCount() {
        return adsByPosition != null ? adsByPosition.size() : 0;
    }

    @Override
    public final int addAd(AdItem adItem) {
        int pos;
        if (fragment != null && fragment.getType() == 1 && adsByPosition != null
                && adCount < adPositions.length) {
            if (adCount > 0) {
                for (int i = 0; i < adCount; i++) {
                    pos = adPositions[i];
                    AdItem item = adsByPosition.get(pos);
                    if (item != null && (item.getAd() == adItem.getAd()
                            || TextUtils.equals(((NativeAd) item.getAd()).getAdTitle(),
                            ((NativeAd) adItem.getAd()).getAdTitle()))) {
                        // Prevent a duplicated ad item from being added to the current template list
                        return -1;
                    }
                }
            }

            pos = adPositions[adCount++];
            adsByPosition.append(pos, adItem);
            // A whole-list refresh, because inserting an ad shifts every row after it.
            notifyDataSetChanged();
            return pos;
        }
        return -1;
    }

    // Maps an adapter position to an index in the template list by skipping the ad slots before it.
    public final int toDataIndex(int position) {
        int target = position;
        if (adsByPosition == null) {
            return target;
        }
        // With ads at 4 and 9, row 5 maps to index 4 and row 10 to index 8; the ad row 4 is not
        // past its own key, so it also maps to 4.
        for (int i = 0; i < adsByPosition.size(); i++) {
            if (position > adsByPosition.keyAt(i)) {
                target--;
            }
        }
        return target;
    }

    /**
     * Afterwards getAdCount returns 0 and the shared lists are null; adViews is emptied but kept,
     * because it is final.
     */
    public void release() {
        if (placeholderDrawables != null) {
            placeholderDrawables[1] = null;
            placeholderDrawables[0] = null;
            placeholderDrawables = null;
        }
        if (adsByPosition != null) {
            adsByPosition.clear();
            adsByPosition = null;
        }
        if (primaryTemplates != null) {
            primaryTemplates.clear();
            primaryTemplates = null;
        }
        if (secondaryTemplates != null) {
            secondaryTemplates.clear();
            secondaryTemplates = null;
        }
        adViews.clear();
    }

    // 1: ad slot, 2: group template, 0: regular template.
    @Override
    public int getItemViewType(int position) {
        // The ad check comes first, so getTemplate is never asked for an ad row here.
        if (adsByPosition != null && adsByPosition.get(position) != null) {
            return 1;
        }
        TemplateInfo info = getTemplate(position);
        if (info != null && info.isGroup()) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseTemplateHolder holder;
        View itemView;

        // Ad rows get an empty FrameLayout that spans every column of the staggered grid; the ad
        // view is added to it when the row is bound.
        if (viewType == 1) {
            itemView = new FrameLayout(context);
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            itemView.setLayoutParams(params);
            holder = new EmptyTemplateHolder(itemView);
        } else if (viewType == 2) {
            itemView = inflater.inflate(R.layout.cloudlib_template_group_infos_list, parent, false);
            holder = new TemplateItemHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.cloudlib_template_infos_list, parent, false);
            holder = new ProgressTemplateHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseTemplateHolder templateHolder = (BaseTemplateHolder) holder;
        TemplateInfo template = null;
        if (templateHolder instanceof EmptyTemplateHolder) {
            if (templateHolder != null) {
                AdItem adItem = adsByPosition != null ? adsByPosition.get(position) : null;
                // No ad at this row, for example after release, so the recycled container is
                // hidden.
                if (adItem == null) {
                    templateHolder.itemView.setVisibility(View.GONE);
                } else {
                    // Only the local list keys its ads, with the prefix followed by the row
                    // number.
                    if (this instanceof LocalTemplateAdapter && !TextUtils.isEmpty(adKeyPrefix)) {
                        adItem.setKey(adKeyPrefix + position);
                    }
                    FrameLayout layout = ((FrameLayout) templateHolder.itemView);
                    final View ad = layout.getChildAt(0);
                    // A new container gets a fresh ad view and is recorded in adViews once; a
                    // recycled container passes its existing child back to getView to reuse it.
                    if (ad == null) {
                        View adView = adItem.getView(null, layout, Glide.with(AppContext.getAppContext()));
                        layout.addView(adView);
                        this.adViews.add(templateHolder.itemView);
                    } else {
                        adItem.getView(ad, layout, Glide.with(AppContext.getAppContext()));
                    }
                }
            }
        } else if (templateHolder instanceof ProgressTemplateHolder) {
            ProgressTemplateHolder holder1 = (ProgressTemplateHolder) templateHolder;
            template = getTemplate(position);
            boolean isGroupTemplate = this instanceof GroupTemplateAdapter;
            holder1.bind(template, columnWidth, touchRect, isGroupTemplate, clickListener, position);
            // Runs after the shared bind, so the subclass sets its icons and download state last.
            bindTemplate(holder1, template);
        } else if (templateHolder instanceof TemplateItemHolder) {
            TemplateItemHolder holder1 = (TemplateItemHolder) templateHolder;
            template = getTemplate(position);
            int width = columnWidth;
            int height = columnWidth;
            if (template instanceof TemplateInfo) {
                TemplateInfo aTemplate = template;
                int realW = aTemplate.getWidth();
                int realH = aTemplate.getHeight();
                if (realW > 0 && realH > 0) {
                    // Keeps the template's aspect ratio at column width: a 300 px column with a
                    // 600×900 template gives 450 px, and missing sizes give a square.
                    height = Math.round((float) columnWidth * realH / realW);
                }
                ViewGroup.LayoutParams lp = holder1.imageView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                holder1.imageHeight = height;
                holder1.imageWidth = width;
            }

            // Only group adapters enlarge the options button's touch area through a TouchDelegate
            // on its parent, and tag the button with its row so the shared listener can tell which
            // row was clicked.
            if (this instanceof GroupTemplateAdapter) {
                Rect expandedRect = touchRect;
                View.OnClickListener listener = clickListener;
                if (expandedRect != null) {
                    View parent = (View) holder1.optionsButton.getParent();
                    parent.setTouchDelegate(
                            new TouchDelegate(expandedRect, holder1.optionsButton));
                }
                holder1.optionsButton.setTag(position);
                holder1.optionsButton.setOnClickListener(listener);
                holder1.optionsButton.setVisibility(View.VISIBLE);
            }
            String url = template.logoUrl;
            View.OnClickListener listener = clickListener;
            if (template != null && template instanceof TemplateInfo) {
                TemplateInfo template1 = (TemplateInfo) template;
                boolean downloaded = TemplateManager.getInstance().isDownloaded(template1);
                // The price shows when the template is not downloaded and is either not a paid
                // resource or a locked one; otherwise the download label shows only while the
                // template is not downloaded.
                boolean needShowPrice = !downloaded && (!ResourceUtils.isPaidResource(template1) || ResourceUtils.isLockedResource(template1));
                if (needShowPrice) {
                    holder1.downloadedText.setVisibility(View.GONE);
                    holder1.priceText.setVisibility(View.VISIBLE);
                    holder1.priceText.setText(template1.localPrice);
                } else {
                    holder1.priceText.setVisibility(View.GONE);
                    holder1.downloadedText.setVisibility(downloaded ? View.GONE : View.VISIBLE);
                }
                // Tagged with the row position, so the shared listener can find the clicked
                // template through getTemplate.
                holder1.imageGroup.setTag(position);
                holder1.imageGroup.setOnClickListener(listener);
                holder1.loadImage(holder1.imageView, url);
            }
        }

        // Records each template id the first time it is bound; ad rows leave template null and add
        // nothing.
        if (template != null && !shownIds.contains(template.getId())) {
            shownIds.add(template.getId());
        }
    }

    /**
     * Some subclasses return null for rows outside their list.
     */
    public abstract TemplateInfo getTemplate(int position);

    public abstract void clearTemplates();

    /**
     * Called after the holder's shared bind to set each list's own icons and download state.
     */
    abstract void bindTemplate(ProgressTemplateHolder holder_, TemplateInfo aTemplate);

    public abstract void addTemplates(List<TemplateInfo>infos);

    public abstract List<TemplateInfo> getTemplates();
}
