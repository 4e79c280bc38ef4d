/*
 * Pages through a list of image Uris, building a clickable ImageView for each page on demand and
 * removing that view when the pager drops the page.
 */
package com.raldeza.fruitface;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    Context context;
    /**
     * This list is public and mutable, and the page count follows its size, so whoever changes it
     * must notify the pager.
     */
    public List<Uri> images = new ArrayList<Uri>();
    ImageAdapter(Context context){
        this.context=context;
    }

	@Override
	public int getCount() {
		return this.images.size();
	}

	@Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageView iv = new ImageView(context);
        try {
        	Log.d("ImageAdapter","Loading image with the uri " + this.images.get(position) + " Position: "+position);
			// Decodes with a power-of-two sample factor chosen so the longer side ends at most 600
			// pixels.
			Bitmap bitmap = ImageUtils.loadBitmap(this.images.get(position), this.context, 0, 600);
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(bitmap);
			iv.setOnClickListener(new ImageAdapterClickListener(this, position));
			collection.addView(iv, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return iv;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);

    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
}
