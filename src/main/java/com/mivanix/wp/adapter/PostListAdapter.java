/*
 * Lists posts as rows with a title and an optional icon, in one of two layouts chosen by
 * layoutType: 1 uses the right row and any other value the left one. Rows are inflated once and
 * recycled through a PostHolder in the view tag. Each bind sets the title and, when the icon
 * string is non-empty, loads it through Picasso after normalizing the URL; otherwise it hides the
 * icon.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivanix.wp.R;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PostListAdapter extends ArrayAdapter<Post> {
	Context context;
	PostHolder holder;
	List<Post> posts;
	/**
	 * Static, so the font of the most recently built adapter is used for new rows in every
	 * instance.
	 */
	static Typeface typeface;
	com.mivanix.wp.api.AppConfig settings;
	LayoutInflater inflater;
	/**
	 * Fixed at construction, so every row of one adapter uses the same layout and recycled views
	 * always match it.
	 */
	int layoutType;

	public PostListAdapter(Context context, int resource, List<Post> posts, int layoutType) {
		super(context, resource, posts);
		this.context = context;
		this.posts = posts;
		this.layoutType = layoutType;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settings = new com.mivanix.wp.api.AppConfig(context);
		typeface = settings.getFontTypeface();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {

			if (layoutType == 1) {
				view = inflater.inflate(R.layout.list_appost_right, null);
				holder = new PostHolder();
				holder.title = (TextView) view
						.findViewById(R.id.textView_title_appost_right);
				holder.icon = (AppCompatImageView) view
						.findViewById(R.id.imageView_icon_appost_right);
			} else {
				view = inflater.inflate(R.layout.list_appost_left, null);
				holder = new PostHolder();
				holder.title = (TextView) view
						.findViewById(R.id.textView_title_appost_left);
				holder.icon = (AppCompatImageView) view
						.findViewById(R.id.imageView_icon_appost_left);
			}

			holder.title.setTypeface(typeface);
			view.setTag(holder);
		} else {
			holder = (PostHolder) view.getTag();
		}
		holder.title.setText(posts.get(position).getTitle());
		// An empty icon string hides the icon with GONE, so it takes no space in the row.
		if (!posts.get(position).getIcon().equals("")) {
			String url = posts.get(position).getIcon();
			holder.icon.setVisibility(View.VISIBLE);
			try {
				Picasso.with(context)
						.load(Post2.normalizeUrl(url))
						.into(holder.icon);
			} catch (Exception ignored) {

			}

		} else
			holder.icon.setVisibility(View.GONE);

		// If loading throws, the icon stays visible with whatever it already showed.
		return view;
	}

	static class PostHolder {
		TextView title;
		AppCompatImageView icon;
	}
}
