/*
 * Wraps a supplied RecyclerView in a LinearLayout page, attaches the supplied face adapter to it,
 * and passes each scroll-state change to a FaceScrollListener. Scroll offsets are not passed on.
 * Only the four-argument constructor builds this; the two XML constructors leave the page empty,
 * with no list and no listener.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallevio.imagelib.camera.adapter.FaceListAdapter;

public class FaceViewPage extends LinearLayout {

	private FaceListAdapter faceAdapter;
	private RecyclerView recyclerView;
	
	FaceScrollListener scrollListener;

	public FaceViewPage(Context context, RecyclerView recyclerView,
			FaceListAdapter faceAdapter, FaceScrollListener scrollListener) {
		super(context);
		this.recyclerView = recyclerView;
		this.faceAdapter = faceAdapter;
		recyclerView.setAdapter(faceAdapter);
		// The list fills the page's width and wraps its content's height.
		addView(recyclerView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.scrollListener = scrollListener;
		// setOnScrollListener keeps a single listener, so it replaces any listener already set on
		// this RecyclerView.
		this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The null check lets the page be built without a scroll listener; state changes
				// are then dropped.
				if (FaceViewPage.this.scrollListener != null)
					FaceViewPage.this.scrollListener.onScrollStateChanged(newState);
			}
		});
	}

	public FaceViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
