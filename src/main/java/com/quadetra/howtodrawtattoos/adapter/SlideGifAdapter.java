/*
 * Pages through a list of GIF items in a ViewPager, each page a zoomable TouchImageView that Glide
 * fills from the item's URL.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.model.Gif;
import com.quadetra.howtodrawtattoos.utils.GlideApp;
import com.quadetra.howtodrawtattoos.utils.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class SlideGifAdapter extends PagerAdapter {
    List<Gif> itemList = new ArrayList<Gif>();
    Activity activity;
    private LayoutInflater inflater;

    public SlideGifAdapter(Activity activity, List<Gif> itemList) {
        this.activity = activity;
        this.itemList = itemList;

        // The inflater is taken from the activity once and reused for every page.
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view,@NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so comparing the two is
        // enough.
        return (view.equals(object));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // Inflated without attaching; the view is added to the container explicitly below.
        final View itemView = inflater.inflate(R.layout.viewpager_item, container, false);
        TouchImageView imageView = itemView.findViewById(R.id.image);

        final String url = itemList.get(position).getUrl();

        // dontTransform keeps Glide from cropping or scaling the image, and the placeholder shows
        // until it loads.
        GlideApp.with(activity)
                .load(url)
                .dontTransform()
                .placeholder(R.drawable.placeholder)
                .into(imageView);

        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
        // Removes the page view that instantiateItem added.
        container.removeView((View) object);
    }
}
