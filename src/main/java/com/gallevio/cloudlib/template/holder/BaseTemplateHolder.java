package com.gallevio.cloudlib.template.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevio.baselib.view.IconFontTextView;

public abstract class BaseTemplateHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View placeHolder;
    public TextView downloadedText;
    public IconFontTextView optionsButton;

    /**
     * findViews runs inside this constructor, before subclass field initialisers. A subclass view
     * field given an initial value at its declaration would overwrite what findViews found.
     */
    public BaseTemplateHolder(View itemView) {super(itemView);findViews(itemView);}

    protected abstract void findViews(View itemView);
}
