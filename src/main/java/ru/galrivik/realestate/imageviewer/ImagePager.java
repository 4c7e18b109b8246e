/*
 * Fills a ViewPager with one page per string in the launching intent's "images" list and opens it
 * at the "current" index.
 */
package ru.galrivik.realestate.imageviewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ru.galrivik.realestate.Adapters.ImageFragmentAdapter;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseActivity;

/**
 * Full-screen viewer over the big photos in the "images" extra, opened at "current".
 */
public class ImagePager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_pager);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageFragmentAdapter(
                getSupportFragmentManager(),
                getIntent().getStringArrayListExtra("images")
        ));
        // Must follow setAdapter, because a pager with no adapter has no pages to move to. A
        // missing "current" extra opens the first image.
        pager.setCurrentItem(getIntent().getIntExtra("current", 0));
    }
}
