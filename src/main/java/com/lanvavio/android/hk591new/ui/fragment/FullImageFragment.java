/*
 * Shows one image in a zoomable PhotoView, taking its source from the "url" argument that
 * newInstance stores. onCreateView removes all spaces from that string and picks one of three
 * sources: an http or https address goes to ImageLoader with a loading placeholder, any other
 * string containing "/" is loaded as a local file, and a bare string is read as a drawable
 * resource id.
 */
package com.lanvavio.android.hk591new.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.ImageLoader;

import io.rong.photoview.PhotoView;

import java.io.File;

public class FullImageFragment extends Fragment {

    /**
     * Putting the url in the argument bundle, not a field, lets onCreateView read it again when
     * the system re-creates the fragment.
     */
    public static FullImageFragment newInstance(String url) {
        FullImageFragment fragment = new FullImageFragment();
        // Supply the url as an argument.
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_image_view, container, false);

        final PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_full);

        String showUrl = "";

        final Bundle args = getArguments();
        if(args!=null){
            if(args.containsKey("url")){
                showUrl = args.getString("url");
            }
        }

        // A missing key or an empty value skips all loading, so the view is returned with no image
        // set.
        if (!TextUtils.isEmpty(showUrl)) {
            String url = showUrl.replace(" ", "");
            int resId = 0;
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                // 檢查有沒有 / 符號
                if(url.indexOf("/")==-1){
                    // A string such as "123" is parsed and used as a resource id; a non-numeric
                    // one such as "abc" throws, the exception is caught, and the view stays blank.
                    try{
                        // Resource id
                        resId = Integer.parseInt(url);
                        imageView.setImageDrawable(getActivity().getResources().getDrawable(resId));
                    }catch(Exception ex){
                    }

                }else{
                    // Local file
                    File file = new File(url);
                    ImageLoader.getInstance().loadFile(file, imageView, R.drawable.loading_holder);
                }
            }else{
                ImageLoader.getInstance().loadUrlWithPlaceholder(url, imageView, R.drawable.loading_holder);
            }
        }

        return view;
    }
}
