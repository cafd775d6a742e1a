/*
 * Shows a template bundle's name, logo and number of held templates in a dialog with one button.
 * Whether the button works is decided once, as the view is made, from the bundle's lock and the
 * user's paying status. A click passes the bundle to the listener and closes the dialog.
 */
package com.gallevio.cloudlib.template;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.ui.OnTemplateSelectListener;

/**
 * The details of a bundle that is not on the device: its name, preview and number of templates.
 * Its button hands the bundle to the listener to be downloaded and applied; on a locked bundle it
 * shows the price or the lock instead and stays off.
 */
public final class PostGroupDialog extends DialogFragment implements View.OnClickListener {
    private TemplateInfo info;
    private OnTemplateSelectListener listener;

    /**
     * The template goes into the arguments, so it comes back when the dialog is made again. The
     * listener is kept only in a field.
     */
    public static PostGroupDialog newInstance(Context context, TemplateInfo info, byte source,
                                              OnTemplateSelectListener listener) {
        PostGroupDialog dialog = new PostGroupDialog();
        Bundle args = new Bundle();
        args.putParcelable("bundle_date", info);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        info = getArguments().getParcelable("bundle_date");
        View view = inflater.inflate(R.layout.cloudlib_post_group_dialog, container, false);
        ((TextView) view.findViewById(R.id.post_group_name)).setText(info.packageName);
        ((TextView) view.findViewById(R.id.post_group_count)).setText(getString(
                R.string.cloud_template_bundle_count, info.subTemplates != null ? info.subTemplates.length : 0));
        Glide.with(this).load(info.logoUrl).into((ImageView) view.findViewById(R.id.post_group_preview));
        Button button = (Button) view.findViewById(R.id.post_group_button);
        // The bundle counts as locked only when the resource is locked and the user does not pay,
        // so paying users always get the download button.
        boolean locked = ResourceUtils.isLockedResource(info) && !CloudManager.getInstance().isPayingUser(getActivity());
        // The label reads download when the bundle is open. When it is locked, it shows the local
        // price for a paid bundle and the locked text otherwise.
        button.setText(!locked ? getString(R.string.cloud_template_download)
                : ResourceUtils.isPaidResource(info) ? info.localPrice : getString(R.string.cloud_template_locked));
        button.setEnabled(!locked);
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener, as after the dialog is made again, the click only closes it.
        if (listener != null) {
            listener.onSelected(info);
        }
        dismissAllowingStateLoss();
    }
}
