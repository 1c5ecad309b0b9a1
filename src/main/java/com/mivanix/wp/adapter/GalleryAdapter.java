/*
 * Feeds a list of image URL strings to an AdapterView, loading each into a list_gallery row with
 * Picasso after normalizing the URL. Rows are recycled through an ImageHolder kept as the view
 * tag. getItem returns the position itself rather than the URL.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivanix.wp.R;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> urls;
	private LayoutInflater inflater;
	ImageHolder holder;

	public GalleryAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.list_gallery, null);
			holder = new ImageHolder();
			holder.image = (ImageView) view.findViewById(R.id.gallery_img);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}
		// Visibility is reset first, because a recycled row may have been hidden by an earlier
		// failed load.
		holder.image.setVisibility(View.VISIBLE);
		try {
			Picasso.with(context)
					.load(Post2.normalizeUrl(urls.get(position)))
					.into(holder.image);
		} catch (Exception e) {
			// If building the Picasso request throws, the image is hidden instead of showing the
			// recycled row's old picture.
			holder.image.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	static class ImageHolder {
		ImageView image;
	}

}
