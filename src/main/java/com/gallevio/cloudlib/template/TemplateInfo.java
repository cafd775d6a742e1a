/*
 * Holds one poster template's server fields and, in memory only, its download progress and the bar
 * that shows it. It is passed between screens as a Parcelable: this class's fields follow the base
 * class's in the parcel. A bundle's sub-templates are written and read with the same creator, so
 * nesting of any depth comes back whole. The template's sizes also serve as its preview sizes.
 */
package com.gallevio.cloudlib.template;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.resources.BaseResourcesInfo;

/**
 * A poster template from the template server: its preview, size and archive, and, for a bundle,
 * the templates it holds. The download progress and the bar that shows it live only in memory.
 */
public class TemplateInfo extends BaseResourcesInfo {
    public TemplateInfo[] subTemplates;
    public int width;
    public int height;
    public int category = -1;
    public boolean camera;
    /**
     * These are transient, so Gson leaves them out of saved lists, and they are not written to the
     * parcel either. A template read back starts at 0 with no bar.
     */
    private transient int progress;
    private transient ProgressBar progressBar;

    public TemplateInfo() {
        super(RESOURCE_KIND_POSTER);
    }

    public long getId() {
        try {
            // The server id is text: "1024" gives 1024, while a non-numeric or null id gives 0.
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getTemplateId() {
        return getId();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPreviewWidth() {
        return width;
    }

    public int getPreviewHeight() {
        return height;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** A template made to be shot with the camera. */
    public boolean isCameraTemplate() {
        return camera;
    }

    public boolean isCameraAvailable() {
        // Asks the device, not the template, whether any camera exists.
        return AppContext.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** A bundle holds several templates, listed in subTemplates, and shows as a group cell. */
    public boolean isBundle() {
        // An empty sub list counts as no bundle.
        return subTemplates != null && subTemplates.length > 0;
    }

    public boolean isGroup() {
        return isBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(logoUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(category);
        dest.writeInt(camera ? 1 : 0);
        // The order here must match createFromParcel below, field by field. A null array is
        // written as such and read back as null.
        dest.writeTypedArray(subTemplates, flags);
    }

    public static final Parcelable.Creator<TemplateInfo> CREATOR = new Parcelable.Creator<TemplateInfo>() {
        @Override
        public TemplateInfo createFromParcel(Parcel in) {
            TemplateInfo info = new TemplateInfo();
            info.baseCreateFromParcel(in);
            info.logoUrl = in.readString();
            info.width = in.readInt();
            info.height = in.readInt();
            info.category = in.readInt();
            info.camera = in.readInt() == 1;
            info.subTemplates = in.createTypedArray(CREATOR);
            return info;
        }

        @Override
        public TemplateInfo[] newArray(int size) {
            return new TemplateInfo[size];
        }
    };
}
