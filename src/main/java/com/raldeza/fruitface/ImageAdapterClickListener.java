/*
 * Opens ShowResult for the image at this page's position, marking the launch as coming from
 * ImageAdapter. It then finishes the current activity and logs the tap as analytics events.
 */
package com.raldeza.fruitface;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;

class ImageAdapterClickListener implements View.OnClickListener {
	final ImageAdapter adapter;

	private final int position;

	ImageAdapterClickListener(ImageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
        Intent showResultIntent=new Intent(adapter.context, ShowResult.class);
        showResultIntent.putExtra("resultUri", adapter.images.get(this.position));
        showResultIntent.putExtra("classFrom", "ImageAdapter");
        adapter.context.startActivity(showResultIntent);
        ((Activity) adapter.context).finish();
        FlurryAgent.logEvent("Pressed_Fruitified_Old_Picture");
        ao.a(adapter.context).a("UA-00000000-0");
        com.google.b.a.a.p.a(adapter.context).a(au.a("Old Pictures", "Pressed Old Picture", null  , null)
		.a());
	}
}
