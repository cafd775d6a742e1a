/*
 * Shows the local tab of the template list. Like the favourites tab, it turns off swipe refresh
 * and wraps the superclass adapter with a tab header and a "get more" footer, but here the footer
 * is added once and stays shown. Tapping an item's options button opens a one-entry delete popup,
 * but only for templates that are not built in. Choosing that entry sends message 8977 with a
 * TemplateActionResult of code 176 for the template. All other clicks go to the superclass.
 */
package com.gallevio.cloudlib.template.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gallevio.baselib.common.HeaderFooterAdapter;
import com.gallevio.baselib.view.ItemPopupMenu;
import com.gallevio.baselib.view.OnItemSelectedListener;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.common.UIUtils;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateParser;
import com.gallevio.cloudlib.template.task.TemplateActionResult;

public class LocalFragment extends TemplateFragment implements OnItemSelectedListener
{
    /**
     * The negative of the cloudlib_head_progress_width dimension, in pixels; passed to the popup
     * as its first offset.
     */
    private int menuOffset;

    private ItemPopupMenu optionsMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Resources res = getResources();
        // Set before super.onCreateView, so the menu and offset exist before any options click can
        // arrive.
        menuOffset = -res.getDimensionPixelSize(R.dimen.cloudlib_head_progress_width);

        optionsMenu = new ItemPopupMenu(getActivity(), new String[] { getString(R.string.cloud_delete) });
        optionsMenu.setOnItemSelectedListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout.setEnabled(false);
    }

    @Override
    protected final void setupRecyclerView(View view)
    {
        Button getMoreButton2 = new Button(getActivity());
        getMoreButton2.setId(R.id.template_get_more_btn);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        getMoreButton2.setLayoutParams(layoutParams);
        getMoreButton2.setText(getResources().getString(R.string.cloud_template_get_more));
        getMoreButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        getMoreButton2.setTextColor(getResources().getColor(R.color.white));
        getMoreButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.cloudlib_template_btn));
        getMoreButton2.setHeight(getResources().getDimensionPixelSize(R.dimen.cloudlib_head_top_height));
        getMoreButton2.setOnClickListener(this);

        View tabParentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.cloudlib_template_person_btn, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.dpToPx(getResources(), 32F) + padding);
        tabParentView.setLayoutParams(layoutParams);
        layoutParams.setFullSpan(true);
        tabParentView.setClickable(true);

        RelativeLayout localView = (RelativeLayout) tabParentView.findViewById(R.id.template_local_btn);
        RelativeLayout favouriteView = (RelativeLayout) tabParentView.
                findViewById(R.id.template_favourite_btn);

        // Only the favourite tab gets a click listener here; the local tab is the current one and
        // is marked selected.
        favouriteView.setOnClickListener(this);
        localView.setSelected(true);

        super.setupRecyclerView(view);

        // No data observer is registered, unlike in the favourites tab, so the footer stays even
        // when the list is empty.
        HeaderFooterAdapter wrapperAdapter = new HeaderFooterAdapter(adapter);
        wrapperAdapter.addHeader(tabParentView);
        wrapperAdapter.addFooter(getMoreButton2);

        recyclerView.setAdapter(wrapperAdapter);
    }

    @Override
    public void onItemSelected(final int index)
    {
        // A negative index means nothing was chosen, so no message is sent.
        if (index < 0)
        {
            return;
        }

        // The index is the one passed to optionsMenu.show, that is, the adapter position read from
        // the button's tag.
        sendMessage(handler, 8977,
                TemplateActionResult.create(176, adapter.getTemplate(index)));
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.template_options_btn)
        {
            // The options button's tag must hold an Integer adapter index; a null or other tag
            // makes this line throw.
            int index = (Integer) v.getTag();
            TemplateInfo info = adapter.getTemplate(index);
            if (info != null && !TemplateParser.isBuiltInTemplate(info.getTemplateId()))
            {
                // View.findViewById returns the view itself when its id matches, so the anchor is
                // the tapped button.
                View anchor = v.findViewById(R.id.template_options_btn);

                optionsMenu.show(anchor, index, menuOffset, 0);
            }
        }
        else
        {
            super.onClick(v);
        }
    }
}
