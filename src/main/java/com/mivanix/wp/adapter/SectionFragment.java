/*
 * Shows one section page: a background from a colour resource, an icon loaded by URL, and a title
 * that is styled but kept hidden. newInstance packs every input into the fragment's arguments
 * Bundle, and onCreateView reads them back from there. Tapping the icon opens ActGallery with the
 * section's image list and title.
 */
package com.mivanix.wp.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActGallery;
import com.mivanix.wp.api.AppConfig;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SectionFragment extends Fragment {


    /**
     * Android re-creates fragments through a public no-argument constructor and then restores
     * their arguments Bundle. That is why all inputs go through newInstance rather than through
     * constructor parameters.
     */
    public SectionFragment() {
    }

    public static SectionFragment newInstance(int color,
                                              String icon,
                                              List<String> images,
                                              String title) {

        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putString("section-icon", icon);
        args.putString("title", title);
        args.putInt("section-color", color);
        // The images list must actually be an ArrayList, or this cast throws a ClassCastException.
        ArrayList<String> imgs = (ArrayList<String>) images;
        args.putStringArrayList("imgs", imgs);
        fragment.setArguments(args);
        return fragment;
    }

    //This will inflate your view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // section-color is a colour resource id, resolved to a colour int by
        // ContextCompat.getColor.
        rootView.setBackgroundColor(ContextCompat.getColor(
                getContext(),
                getArguments().getInt("section-color")));
        ImageView im = (ImageView) rootView.findViewById(R.id.iv_icon);
        TextView txt = (TextView) rootView.findViewById(R.id.iv_txt);

            AppConfig config = new AppConfig(getContext());
            Typeface face = config.getFontTypeface();
            txt.setTypeface(face);
            txt.setText(getArguments().getString("title"));
            // The title is styled and filled in but always hidden on this page.
            txt.setVisibility(View.GONE);

        // Any exception thrown while the icon request is being built is ignored, and the icon
        // stays empty.
        try {

            Picasso
                    .with(rootView.getContext())
                    .load(getArguments().getString("section-icon"))
                    .into(im);


        } catch (Exception ex) {

        }

        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(rootView.getContext(), ActGallery.class);
                // The image list and title are read from the arguments when the icon is clicked,
                // not when the view is created.
                intent.putStringArrayListExtra("images", getArguments().getStringArrayList("imgs"));
                intent.putExtra("title", getArguments().getString("title"));
                startActivity(intent);
            }
        });
        return rootView;
    }

}
