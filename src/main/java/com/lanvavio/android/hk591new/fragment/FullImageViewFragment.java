package com.lanvavio.android.hk591new.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.github.chrisbanes.photoview.PhotoView;

public class FullImageViewFragment extends Fragment {
	
	public static FullImageViewFragment newInstance(String url) {
		FullImageViewFragment fragment = new FullImageViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fullimage_view, container, false);
        PhotoView imageView = (PhotoView) rootView.findViewById(R.id.image);
        Bundle args = getArguments();
        // Missing arguments or a missing url key leave the string empty, so nothing is loaded.
        String url = "";
        if (args != null) {
        	if (args.containsKey("url")) {
        		url = args.getString("url");
        	}
        }
        if (!TextUtils.isEmpty(url)) {
        	url = url.replace(" ", "");
            if (url.startsWith("http://") || url.startsWith("https://")) {
            	ImageLoader.getInstance().loadUrlWithPlaceholder(url, imageView, R.drawable.image_loading_big);
            } else {
            	if (url.indexOf("/") == -1) {
            		// A non-numeric value or an unknown resource id throws here; the exception is
            		// swallowed and the view stays blank.
            		try {
            			imageView.setImageDrawable(getActivity().getResources().getDrawable(Integer.parseInt(url)));
            		} catch(Exception e) {}
            		
            	} else {
            		// Any other value containing a slash loads with the other placeholder.
            		ImageLoader.getInstance().loadUrlWithPlaceholder(url, imageView, 2131231917);
            	}
            }
        }
		return rootView;
    }
}
