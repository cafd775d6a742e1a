/*
 * Wraps an inflated SeekBar and shows a floating tip with the value while the user drags. Values
 * are shifted by progressBias: setSeekBarProgress subtracts it before storing, and
 * onProgressChanged adds it back before showing the value and passing it to
 * SeekBarCallback.onProgress. The tip area appears when a drag starts and hides on release, when
 * the callback also gets the SeekBar through bindSeekBar.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallevio.imagelib.R;

public class SeekBarView extends LinearLayout {
	private SeekBar seekBar;
	SeekBarCallback callback;
	TextView tipText;
	RelativeLayout infoArea;
	int progressBias = 0;
	private Context context;

	public void setSeekBarInferface(SeekBarCallback interfaceCallback) {
		this.callback = interfaceCallback;
	}

	/**
	 * The max applies to the raw position: with bias −50 and max 100, the values shown run from
	 * −50 to 50.
	 */
	public void setSeekBarMax(int max) {
		if (seekBar != null) {
			seekBar.setMax(max);
		}
	}

	public void setSeekBarProgress(int progress) {
		if (seekBar != null) {
			seekBar.setProgress(progress - progressBias);
		}
	}

	/**
	 * Returns the raw position without the bias: with bias −50 and 0 shown, it returns 50.
	 */
	public int getSeekBarProgress() {
		if (seekBar != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * setSeekBarProgress converts with the bias current when it is called, so set the bias first.
	 */
	public void setSeekBarBias(int bias) {
		progressBias = bias;
	}

	public SeekBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.custom_seekbar, this, true);
		seekBar = (SeekBar) view.findViewById(R.id.gallevio_imagelib_seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (infoArea != null)
					infoArea.setVisibility(View.GONE);
				if (callback != null)
					callback.bindSeekBar(seekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (infoArea != null)
					infoArea.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int showProgress = progress+ progressBias;
				if (infoArea != null) {

					// The track's padding, 30 dp in pixels: 90 px at density 3.
					float mDpToPx = getResources().getDimension(
							R.dimen.cloudlib_dp30);
					int offset = (int) mDpToPx;

					tipText.setText("" + (showProgress));
					// center the tip over the thumb position inside the padded track
					int w1 = seekBar.getRight() - seekBar.getLeft() - offset* 2;
					int x = seekBar.getLeft() + offset;
					int step = w1 * seekBar.getProgress() / seekBar.getMax();
					x = x + step;
					infoArea.setX(x - infoArea.getWidth() / 2);
				}
				if (callback != null) {
					callback.onProgress(showProgress);
				}
			}
		});

		tipText = (TextView) view.findViewById(R.id.seekbar_text_tip);
		infoArea = (RelativeLayout) view.findViewById(R.id.seekbar_info_area);
	}

}
