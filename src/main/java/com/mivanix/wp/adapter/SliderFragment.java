/*
 * Shows one slider page: an image loaded with Glide, plus an overlay title that appears only when
 * it is not blank. newInstance stores the title, picture URL, type, value and image list in the
 * arguments Bundle. When the image is tapped while a network is available, those values are
 * regrouped into a PagerItem and then a Banner2, which ActMain.openLinkedItem opens. When offline,
 * a tap only shows a toast.
 */
package com.mivanix.wp.adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.mivanix.wp.R;
import com.mivanix.wp.act.ActMain;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.model.PagerItem;
import com.mivanix.wp.model.Post2;

import java.util.ArrayList;
import java.util.List;

public class SliderFragment extends Fragment {


    /**
     * Android recreates the fragment through this no-argument constructor and restores the
     * arguments afterwards.
     */
    public SliderFragment() {
        // Required empty public constructor
    }

    public static SliderFragment newInstance(String title,
                                             String pic, int type,
                                             String value,List<String> imgs) {

        SliderFragment fragment = new SliderFragment();
        Bundle args = new Bundle();
        args.putString("sl_title", title);
        args.putString("sl_pic", pic);

        args.putInt("sl_type", type);
        args.putString("sl_value", value);
        // The caller's imgs list must be an ArrayList, or this cast throws a ClassCastException.
        args.putStringArrayList("imgs", (ArrayList<String>) imgs);
        fragment.setArguments(args);
        return fragment;
    }

    //This will inflate your view and in my case I am showing overlay label on image
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        ImageView im = (ImageView) rootView.findViewById(R.id.iv_icon);
        TextView txt = (TextView) rootView.findViewById(R.id.iv_txt);

            AppConfig config = new AppConfig(getContext());
            Typeface face = config.getFontTypeface();
            txt.setTypeface(face);
            txt.setText(getArguments().getString("sl_title"));
        // A title made only of whitespace trims to length 0 and hides the label. A null title
        // throws a NullPointerException at this line.
        if(getArguments().getString("sl_title").trim().length()>0){
            txt.setVisibility(View.VISIBLE);
        }
        else{
            txt.setVisibility(View.GONE);

        }
        // Exceptions thrown while building the Glide request are swallowed, and the image then
        // stays empty.
        try {

            String icon =  getArguments().getString("sl_pic");
            // Glide.with(getActivity()) ties the load to the host activity's lifecycle.
            Glide
                    .with(getActivity())
                    .load(Post2.normalizeUrl(icon))
                    .into(im);

        } catch (Exception ex) {

        }

        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, the tap shows a short toast and returns before anything is
                // opened.
                if(!NetworkUtils.isNetworkAvailable(getContext())){
                    Toast.makeText(getContext(),getResources().getString(R.string.offline_mode),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The PagerItem is built straight from the saved arguments. The Banner2 below
                // takes its title, value, type and image from it, along with the fixed values "4"
                // and 0.
                PagerItem pagerItem = new PagerItem(getArguments().getString("sl_title"),
                        getArguments().getString("sl_pic"),
                        getArguments().getInt("sl_type"),
                        getArguments().getString("sl_value")
                );
                ActMain.openLinkedItem(getActivity(), new Banner2
                        (pagerItem.getTitle(), String.valueOf(4), pagerItem.getValue(), pagerItem.getType(), pagerItem.getImage(), 0));

            }
        });

        return rootView;
    }

}
