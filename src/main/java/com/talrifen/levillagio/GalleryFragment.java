/*
 * Shows the three gallery drawables in a grid. onCreateView wraps each resource id in an
 * ImageBean, and an ArrayAdapter subclass turns each bean back into an ImageView set from that id.
 * The adapter is given layout resource 0, which ArrayAdapter's own getView would try to inflate.
 * The overriding getView never uses it, and that override is what keeps the 0 harmless.
 */
package com.talrifen.levillagio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    /**
     * Resource ids in display order; the gallery test expects exactly three of them.
     */
    private final int[] pictures = {R.drawable.gallery_1, R.drawable.gallery_2, R.drawable.gallery_3};

    public static GalleryFragment newInstance() {

        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        List<ImageBean> images = new ArrayList<>();
        for (int picture : pictures) {
            ImageBean bean = new ImageBean();
            bean.setImagePath(picture);
            images.add(bean);
        }
        GridView grid = v.findViewById(R.id.gallery_grid);
        grid.setAdapter(new ArrayAdapter<ImageBean>(getActivity(), 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as it is. This adapter only ever hands the grid
                // ImageViews, so the cast holds.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                imageView.setImageResource(getItem(position).getImagePath());
                return imageView;
            }
        });
        return v;
    }
}
