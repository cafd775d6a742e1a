/*
 * Shows the favourites tab of the template list. Swipe-to-refresh is turned off, and the grid
 * shows the superclass adapter wrapped with a full-width tab header and a "get more" footer
 * button. Clicks on the header's local tab and on the footer go to this fragment, and the
 * favourite tab is shown as selected. An adapter data observer keeps the footer and the empty view
 * in step with the wrapped item count: with items the footer is shown and the empty view hidden,
 * with none it is the reverse. The observer is unregistered in onDestroyView and the wrapper
 * released in onDestroy.
 */
package com.gallevio.cloudlib.template.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView.AdapterDataObserver;
import android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gallevio.baselib.common.HeaderFooterAdapter;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.common.UIUtils;
import com.gallevio.cloudlib.template.adapter.TemplateAdapterBase;

public class FavouriteFragment extends TemplateFragment
{
    /**
     * Created in setupRecyclerView and set to null in onDestroy; the observer checks it for null
     * before use.
     */
    HeaderFooterAdapter<TemplateAdapterBase> wrapperAdapter;

    private AdapterDataObserver dataObserver;

    /**
     * Kept as a field so the observer adds and removes the same button instance as the footer.
     */
    Button getMoreButton2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout.setEnabled(false);
    }

    @Override
    protected final void setupRecyclerView(View view)
    {
        getMoreButton2 = new Button(getActivity());
        getMoreButton2.setId(R.id.template_get_more_btn);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full span makes the button stretch across every grid column instead of taking one cell.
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
        // The header height is 32dp converted to pixels, plus the inherited padding value.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.dpToPx(getResources(), 32F) + padding);
        layoutParams.setFullSpan(true);
        tabParentView.setLayoutParams(layoutParams);
        tabParentView.setClickable(true);

        RelativeLayout localView = (RelativeLayout) tabParentView.findViewById(R.id.template_local_btn);
        RelativeLayout favouriteView = (RelativeLayout) tabParentView.
                findViewById(R.id.template_favourite_btn);

        localView.setOnClickListener(this);
        favouriteView.setSelected(true);
        messageText.setText(getString(R.string.cloud_template_no_favourite_new));

        // The wrapping below uses adapter and recyclerView after this call, so it wraps whatever
        // adapter the superclass set up.
        super.setupRecyclerView(view);

        wrapperAdapter = new HeaderFooterAdapter<TemplateAdapterBase>(adapter);
        wrapperAdapter.addHeader(tabParentView);
        recyclerView.setAdapter(wrapperAdapter);
        adapter.registerAdapterDataObserver(dataObserver = new AdapterDataObserver()
        {
            @Override
            public final void onChanged()
            {
                if (wrapperAdapter != null && emptyView != null)
                {
                    // Only the wrapped adapter's items are counted, so the header alone never
                    // counts as content.
                    if (wrapperAdapter.getWrappedAdapter().getItemCount() > 0)
                    {
                        if (getMoreButton2 != null && !wrapperAdapter.hasFooter(getMoreButton2))
                        {
                            wrapperAdapter.addFooter(getMoreButton2);
                            // After addFooter the footer is the last position: with one header and
                            // three items the count becomes 5, and position 4 is reported.
                            wrapperAdapter.notifyItemInserted(wrapperAdapter.getItemCount() - 1);
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (getMoreButton2 != null && wrapperAdapter.hasFooter(getMoreButton2))
                        {
                            wrapperAdapter.removeFooter(getMoreButton2);
                            // After removeFooter the count is one smaller, so getItemCount()
                            // equals the footer's former position; with only the header left that
                            // is 1.
                            wrapperAdapter.notifyItemRemoved(wrapperAdapter.getItemCount());
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The observer fires only on later changes, so the first state is set here; hasFooter
        // stops the button being added twice.
        if (adapter.getItemCount() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (!wrapperAdapter.hasFooter(getMoreButton2))
            {
                wrapperAdapter.addFooter(getMoreButton2);
                wrapperAdapter.notifyItemInserted(wrapperAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (adapter != null && dataObserver != null)
        {
            // Unregistering stops onChanged from touching the views of a destroyed layout while
            // the adapter lives on.
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void onDestroy()
    {
        if (wrapperAdapter != null)
        {
            wrapperAdapter.release();
            wrapperAdapter.clearHeaders();
            wrapperAdapter.clearFooters();
            wrapperAdapter = null;
        }
        super.onDestroy();
    }
}
