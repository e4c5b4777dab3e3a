/*
 * Pages through wallpaper thumbnails in a ViewPager, loading each into a zoomable TouchImageView
 * with Glide. The page count comes from the app-wide MyApp.wallpaperList, while pages are built
 * from the list passed in, so the two lists must have the same length.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadetra.howtodrawtattoos.MyApp;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.utils.GlideApp;
import com.quadetra.howtodrawtattoos.utils.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class SlideImageAdapter extends PagerAdapter {
    List<Wallpaper> itemList = new ArrayList<Wallpaper>();
    Activity activity;
    private LayoutInflater inflater;

    public SlideImageAdapter(Activity activity, List<Wallpaper> itemList) {
        this.activity = activity;
        this.itemList = itemList;

        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Counts MyApp.wallpaperList, not itemList; instantiateItem still indexes itemList with
        // every position below this count.
        return MyApp.wallpaperList.getWallpaperItems().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view,@NonNull Object object) {
        return (view.equals(object));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final View itemView = inflater.inflate(R.layout.viewpager_item, container, false);
        TouchImageView imageView = itemView.findViewById(R.id.image);

        // Escapes spaces and # in the thumbnail URL before loading, so "my art #1.jpg" becomes
        // "my%20art%20%231.jpg"; other characters pass through unchanged.
        final String url = itemList.get(position).getWallpaperImageThumb()
                .replace(" ", "%20")
                .replace("#", "%23");

        GlideApp.with(activity)
                .load(url)
                .dontTransform()
                .placeholder(R.drawable.placeholder)
                .into(imageView);

        // Index 0 puts the new page first among the container's children; the returned view is the
        // key isViewFromObject compares.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
