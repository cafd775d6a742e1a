/*
 * Feeds a list of filter groups to an AdapterView, binding each row from a FilterGroupInfo.
 * getView inflates a row once, keeps its views in a GroupViewHolder stored as the view tag, and
 * rebinds them on every call so recycled rows show the current group. For each row it picks the
 * layout (store entry or icon), the selection mark, the new or download badge, the icon source and
 * the red dot from the group's flags and FilterStateUtil.
 */
package com.gallevio.imagelib.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.image.ImageLoadConfig;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterUtils;

import java.util.List;

public final class FilterGroupAdapter extends BaseAdapter {
    /**
     * Matched against rows by id, not by reference, so a different instance of the same group
     * still marks its row.
     */
    public FilterGroupInfo selectedGroup;
    private final int cornerRadius;
    /**
     * Same list object the constructor received; updateGroups mutates it in place, so the caller's
     * list changes too.
     */
    private List<FilterGroupInfo> groups;
    private LayoutInflater inflater;
    private final Context context;

    /**
     * Replaces the contents rather than the reference, and does nothing while the list is null;
     * rows only refresh once notifyDataSetChanged is called.
     */
    public final void updateGroups(List<FilterGroupInfo> list) {
        if (groups != null) {
            groups.clear();
            groups.addAll(list);
        }
    }

    @Override
    public final Object getItem(int i) {
        return getGroupItem(i);
    }

    @Override
    public final int getCount() {
        return groups.size();
    }

    /**
     * Finds the position whose group id equals the argument's; a null list or a null argument
     * yields -1.
     */
    public final int indexOfGroup(FilterGroupInfo filterGroupInfo) {
        if (groups == null) {
            return -1;
        }
        if (filterGroupInfo == null) {
            return -1;
        }
        int i = 0;
        while (i < groups.size()) {
            if (filterGroupInfo.getId() == groups.get(i).getId()) {
                return i;
            }
            i++;
        }
        return 0;
    }

    public final FilterGroupInfo getGroupItem(int i) {
        return groups.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        // 8 and 0 are View.GONE and View.VISIBLE; the red dot starts hidden and is shown only when
        // FilterStateUtil reports one for the group.
        int i2 = 8;
        View inflate;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and kept in the holder tag.
        if (view == null) {
            GroupViewHolder groupViewHolder2 = new GroupViewHolder((byte) 0);
            inflate = inflater.inflate(R.layout.camera_filter_group_item, viewGroup, false);
            groupViewHolder2.nameView = (TextView) inflate.findViewById(R.id.camera_group_name);
            groupViewHolder2.iconView = (RoundedImageView) inflate.findViewById(R.id.camera_group_icon);
            groupViewHolder2.iconView.setCornerRadius((float) cornerRadius);
            groupViewHolder2.hatView = (ImageView) inflate.findViewById(R.id.gallevio_imagelib_filter_hat);
            groupViewHolder2.redPointView = inflate.findViewById(R.id.filter_red_point);
            groupViewHolder2.iconLayout = inflate.findViewById(R.id.camera_group_icon_layout);
            groupViewHolder2.selectView = (ImageView) inflate.findViewById(R.id.camera_group_select_shape);
            groupViewHolder2.storeLayout = inflate.findViewById(R.id.store_layout);
            inflate.setTag(groupViewHolder2);
            groupViewHolder = groupViewHolder2;
        } else {
            inflate = view;
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        FilterGroupInfo groupItem = getGroupItem(i);
        if (groupItem.isStoreEntry()) {
            groupViewHolder.iconLayout.setVisibility(View.GONE);
            groupViewHolder.storeLayout.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.iconLayout.setVisibility(View.VISIBLE);
            groupViewHolder.storeLayout.setVisibility(View.GONE);
        }
        // Reset on every bind, because a recycled row would otherwise still carry the position of
        // the row it showed before.
        groupViewHolder.iconLayout.setTag(Integer.valueOf(i));
        if (this.selectedGroup == null || this.selectedGroup.getId() != groupItem.getId()) {
            groupViewHolder.selectView.setVisibility(View.GONE);
        } else {
            groupViewHolder.selectView.setVisibility(View.VISIBLE);
        }
        groupViewHolder.nameView.setText(groupItem.getNameText(this.context));
        // Badge order: a new group gets the new icon, an installed or local group gets none, and a
        // cloud group not yet installed gets the download icon.
        if (groupItem.isNew()) {
            groupViewHolder.hatView.setVisibility(View.VISIBLE);
            groupViewHolder.hatView.setImageResource(R.drawable.icon_new);
        } else if (groupItem.isInstall() || !groupItem.isCloudData()) {
            groupViewHolder.hatView.setVisibility(View.GONE);
        } else {
            groupViewHolder.hatView.setVisibility(View.VISIBLE);
            groupViewHolder.hatView.setImageResource(R.drawable.icon_download);
        }
        // Cancels any image request still bound to a recycled icon view, so a slow earlier load
        // cannot land on this row.
        com.bumptech.glide.Glide.clear(groupViewHolder.iconView);
        if (groupItem.isCloudData()) {
            // Cloud groups may have a bundled icon keyed by package name; -1 means none, and then
            // the icon string is loaded through Glide as a bitmap, cached at source and shown
            // without animation.
            int groupIconRes = FilterUtils.getGroupIconRes(groupItem.getPkgName());
            if (groupIconRes != -1) {
                groupViewHolder.iconView.setImageResource(groupIconRes);
            } else {
                com.bumptech.glide.Glide.with(AppContext.get()).load((String) groupItem.getIconRes()).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).format(ImageLoadConfig.getDefaultOption()).dontAnimate().into(groupViewHolder.iconView);
            }
            groupViewHolder.redPointView.setVisibility(View.GONE);
        } else {
            // For local groups getIconRes holds an Integer drawable id.
            if (groupItem.getIconRes() != null) {
                groupViewHolder.iconView.setImageResource(((Integer) groupItem.getIconRes()).intValue());
            }
            View view2 = groupViewHolder.redPointView;
            if (FilterStateUtil.hasRedDot((int) groupItem.getId())) {
                i2 = 0;
            }
            view2.setVisibility(i2);
        }
        return inflate;
    }

    public FilterGroupAdapter(List<FilterGroupInfo> list, Context context) {
        this.groups = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The corner radius is resolved to pixels once here and applied to each newly inflated
        // icon.
        this.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.cloudlib_dp5);
    }
}
