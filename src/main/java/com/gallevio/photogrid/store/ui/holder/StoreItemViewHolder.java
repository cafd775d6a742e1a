/*
 * Binds a store resource to a row with a banner, a spaced-out title, a new badge and either a
 * downloaded button or an action button group. For resources not yet downloaded, the label on the
 * group's first child is chosen from the resource's value type, its locked state and whether the
 * user is premium. Click handling follows the tag pattern: every clickable view carries the info,
 * so one shared listener can identify the resource. setBannerSize can resize the banner before
 * binding.
 */
package com.gallevio.photogrid.store.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photogrid.lite.R;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.photogrid.iab.IabUtils;
import com.gallevio.photogrid.resources.ResourceStatus;

public final class StoreItemViewHolder extends ResourceViewHolder {
    protected ImageView bannerImage;
    protected TextView titleText;
    protected View newBadge;
    protected ViewGroup buttonGroup;
    protected View downloadedButton;

    public StoreItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews(View itemView) {
        // UI Elements
        bannerImage = (ImageView) findItemView(R.id.store_item_banner);
        titleText = (TextView) findItemView(R.id.store_item_text);
        newBadge = findItemView(R.id.store_is_new);
        buttonGroup = (ViewGroup) findItemView(R.id.store_item_btn);
        downloadedButton = findItemView(R.id.store_downloaded_btn);
    }

    public void setTitle(String title) {
        // A null or empty title leaves the previous text in place.
        if (!TextUtils.isEmpty(title)) {
            StringBuilder builder = new StringBuilder();
            int length = title.length();
            for(int i = 0; i < length; i++) {
                builder.append(title.charAt(i));
                if(i+1 < length) {
                    // A no-break space goes between each pair of characters but not after the
                    // last; for example "Pop" becomes P, space, o, space, p, with 5 characters in
                    // total.
                    builder.append("\u00A0");
                }
            }
            titleText.setText(builder);
        }
    }

    @Override
    public void bind(BaseResourcesInfo info, String imageUrl,
            View.OnClickListener clickListener) {
        if (info == null) return;
        // Each clickable view carries the info as its tag, so one shared listener can tell which
        // resource was tapped; the banner under its id, as Glide owns its plain tag.
        bannerImage.setTag(R.id.store_item_banner, info);
        bannerImage.setOnClickListener(clickListener);
        newBadge.setVisibility(ResourceStatus.isNew(info) ? View.VISIBLE : View.GONE);
        buttonGroup.setTag(info);
        buttonGroup.setOnClickListener(clickListener);
        downloadedButton.setTag(info);
        downloadedButton.setOnClickListener(clickListener);

        if (ResourceStatus.isDownloaded(info)) {
            downloadedButton.setVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.GONE);
        } else {
            // Requires the group's first child to be a TextView; every branch writes its label
            // there.
            switch (info.valueType) {
                // Value type 1 shows the local price when locked; unlocked, it drops through the
                // next check, which also needs a lock, and so ends on the free label.
                case 1:
                    // falls through when not locked
                    if (ResourceUtils.isLockedResource(info)) {
                        TextView btnTxt = (TextView) buttonGroup.getChildAt(0);
                        btnTxt.setText(info.localPrice);
                        break;
                    }
                case 0:
                case 2:
                case 3:
                    // Premium users skip this branch even for locked resources. Example: value
                    // type 2, locked, premium user ends on the free label.
                    if (!IabUtils.isPremiumUser() && ResourceUtils.isLockedResource(info)) {
                        TextView btnTxt = (TextView) buttonGroup.getChildAt(0);
                        btnTxt.setText(AppContext.getContext().getResources().getString(R.string.get_word));
                        break;
                    }
                case 4:
                // Value type 4, any unknown type, and every earlier case that did not break get
                // the free label.
                default:
                    TextView btnTxt = (TextView) buttonGroup.getChildAt(0);
                    btnTxt.setText(AppContext.getContext().getResources().getString(R.string.store_free));
                    break;
            }
            buttonGroup.setVisibility(View.VISIBLE);
            downloadedButton.setVisibility(View.GONE);
        }
        loadImage(bannerImage, imageUrl);
    }

    public void setBannerSize(int width, int height) {
        // Views not found in the layout leave the field null, which is why it is checked here.
        if (bannerImage != null) {
            // Edits the banner's current params object in place instead of setting new ones.
            ViewGroup.LayoutParams imageParams = bannerImage.getLayoutParams();
            imageParams.width = width;
            imageParams.height = height;
        }
    }
}
