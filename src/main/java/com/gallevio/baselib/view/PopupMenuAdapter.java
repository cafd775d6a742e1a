/*
 * Keeps menu strings in insertion order and renders each row by inflating a layout chosen by
 * style, then writing the string and, when set, a text color into its popup_item TextView.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevio.baselib.R;

import java.util.ArrayList;
import java.util.List;

public final class PopupMenuAdapter extends BaseAdapter {
	private List<String> items;
	private Context context;
	private int style = 0;
	/**
	 * 0 means no override; rows keep the color from their layout.
	 */
	private int textColor = 0;
	public PopupMenuAdapter(Context context,int style) {
		this.context = context;
		items = new ArrayList<String>();
		this.style = style;
	}
	
	public void setTextColor(int color){
		textColor = color;
	}
	
	public void addItem(String item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Style 0 inflates popup_black_items and 1 popup_white_items; any other style leaves
			// view null when nothing is recycled, so null is returned.
			switch(style){
			case 0:
			    view = LayoutInflater.from(context).inflate(
					R.layout.popup_black_items, parent, false);				
				break;
			case 1:
				 view = LayoutInflater.from(context).inflate(
					R.layout.popup_white_items, parent, false);				
				break;
			default:
				break;	
			}				
		}
		// A null string skips the text update, so a recycled row keeps its old text.
		String item = items.get(position);
		if (view != null && item != null) {
			TextView text = (TextView) view.findViewById(R.id.popup_item);
			if (textColor != 0) text.setTextColor(textColor);
			text.setText(item);
		}
		return view;
	}	
}
