/*
 * Backs a scrolling image strip that appears endless. Positions far beyond the list size wrap
 * round with a modulo, so the same few image resources repeat forever.
 */
package com.example.manyopen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 无限循环的图片适配器: position 对图片张数取模.
 */
public class ImagePagerAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Integer> mImageIdList;

    public ImagePagerAdapter(Context context, ArrayList<Integer> imageIdList) {
        mContext = context;
        mImageIdList = imageIdList;
    }

    @Override
    public int getCount() {
        // A huge count lets the owner move forward almost without limit. Every position is mapped
        // back into the real list by getItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public Integer getItem(int position) {
        // The list must not be empty, because with zero images the modulo divides by zero. With 3
        // images, position 7 gives 7 % 3 = 1, the second image.
        return mImageIdList.get(position % mImageIdList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, and anything else is replaced by a new view.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(getItem(position));
        return imageView;
    }
}
