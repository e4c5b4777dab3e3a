/*
 * Shows the GIFs held in MyApp.gifList in a vertical pager and opens it at the position given in
 * the STR_IMAGE_POSITION_ID extra. The adapter is built straight from that shared list, so the
 * list must be filled before this activity starts. The toolbar's up arrow acts as back.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quadetra.howtodrawtattoos.MyApp;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.SlideGifAdapter;
import com.quadetra.howtodrawtattoos.utils.Constant;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * Vertical pager over the GIFs that the GIF grid handed over in MyApp.gifList, opened at the
 * tapped one.
 */
public class SlideGifActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_gif);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is blanked so the toolbar shows only the up arrow.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        VerticalViewPager viewPager = findViewById(R.id.image_slider);
        viewPager.setAdapter(new SlideGifAdapter(this, MyApp.gifList));
        // Without the extra the position falls back to 0, so the pager opens at the first GIF.
        viewPager.setCurrentItem(getIntent().getIntExtra(Constant.STR_IMAGE_POSITION_ID, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
