/*
 * Shows a full-screen dialog listing a template bundle's sub-templates in a two-column staggered
 * grid, titled with the bundle's package name. newInstance puts the TemplateInfo in the arguments
 * under "bundle_date" and keeps the selection listener in a field. onCreate and onCreateView both
 * require an attached, not-finishing activity and existing sub-templates; otherwise no dialog is
 * shown and no view is built. The grid adapter sends clicks to onClick, which dismisses on the
 * back button or passes the tapped item's TemplateInfo to the listener.
 */
package com.gallevio.cloudlib.template.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.common.UIUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.adapter.TemplateGridAdapter;

import java.util.Arrays;

public class TemplateBundleFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Activity，弹窗会持有引用，销毁后需要释放.
     */
    private Activity activity;

    /**
     * 接口回调.
     */
    private OnTemplateSelectListener listener;

    /**
     * 弹窗参数信息，在生成弹窗的时候传递进来的.
     */
    private TemplateInfo templateInfo;

    private TextView bundleNameView;

    /**
     * 返回按钮.
     */
    private View backButton;

    /**
     * 模板数组.
     */
    private RecyclerView recyclerView;

    private TemplateGridAdapter bundleAdapter;

    /**
     * 16dp in pixels, set in onCreateView and read by the item decoration.
     */
    int spacing;

    public static TemplateBundleFragment newInstance(TemplateInfo info, OnTemplateSelectListener handler)
    {
        TemplateBundleFragment fragment = new TemplateBundleFragment();
        fragment.listener = handler;
        Bundle data = new Bundle();
        data.putParcelable("bundle_date", info);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme_Holo_Light;
        // setStyle has to run in onCreate, before the dialog is built, for the frameless Holo
        // Light style to apply.
        setStyle(style, theme);

        templateInfo = getArguments().getParcelable("bundle_date");
        // Decided before the dialog is created, so no empty dialog is built and shown.
        if (activity == null || activity.isFinishing() ||
                templateInfo == null || templateInfo.subTemplates == null)
        {
            setShowsDialog(false);
        }
    }

    @Override
    public void onAttach(Activity act)
    {
        super.onAttach(act);
        // Stored here because onAttach runs before onCreate, where this reference is checked.
        activity = act;
    }

    @Override
    public void onDetach()
    {
        activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (activity == null || activity.isFinishing() ||
                templateInfo == null || templateInfo.subTemplates == null)
        {
            // 如果Activity销毁或没有模板数据，弹窗不显示
            setShowsDialog(false);
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_template_bundle_selector, container, false);
        backButton = view.findViewById(R.id.back2Btn);
        bundleNameView = (TextView) view.findViewById(R.id.bundle_name);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);

        backButton.setOnClickListener(this);
        bundleNameView.setText(templateInfo.packageName);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Passing this as the listener sends grid item clicks to onClick below.
        bundleAdapter = new TemplateGridAdapter(getContext(), Arrays.asList(templateInfo.subTemplates), this);
        recyclerView.setAdapter(bundleAdapter);

        spacing = UIUtils.dpToPx(getResources(), 16F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // Each item gets half the spacing on each side and the full spacing below; with
                // 16dp, two neighbouring items are 8 + 8 = 16dp apart.
                outRect.left = outRect.right = (spacing) / 2;
                outRect.bottom = spacing;
            }
        });
        // The 8dp side padding plus each item's 8dp offset gives 16dp at the outer edges too,
        // matching the gap between columns, and the top padding matches the gap below each item.
        recyclerView.setPadding(spacing / 2, spacing, spacing / 2, 0);
        // With clipping off, items can scroll into the padding area instead of being cut off at
        // its edge.
        recyclerView.setClipToPadding(false);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        final int viewId = v.getId();
        if (viewId == R.id.back2Btn)
        {
            // Allowing state loss avoids the exception a plain dismiss throws if the click arrives
            // after the state was saved.
            dismissAllowingStateLoss();
        }
        else if (viewId == R.id.template_image_group)
        {
            // Grid items carry their TemplateInfo in the tag; if the tag or the listener is
            // missing, the click is ignored.
            TemplateInfo info = (TemplateInfo) v.getTag();
            if (info != null && listener != null)
            {
                listener.onSelected(info);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        listener = null;
    }
}
