/*
 * Shows one image from a URL, filling the fragment, scaled to fit and centred, and finishes the
 * host activity when tapped. newInstance stores the URL in the fragment arguments. onCreateView
 * reads it back and hands the ImageView to App's loadImage.
 */
package com.norvizo.watchfield.view.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvizo.watchfield.app.App;

/**
 * 单张大图：整张居中显示，点击关闭图片浏览
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        // The fragment framework keeps arguments when it recreates a fragment, so the URL
        // survives. Creating the fragment without newInstance leaves getArguments null.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        App.getInstance().loadImage(getActivity(), getArguments().getString(ARG_URL), imageView);
        return imageView;
    }
}
