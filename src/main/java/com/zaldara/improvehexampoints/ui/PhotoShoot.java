/*
 * Shows one image full-screen, loaded through Universal Image Loader from the "imgUrl" intent
 * extra, and closes the screen when that image is tapped.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldara.improvehexampoints.R;

/**
 * 查看大头像，点击图片返回
 */
public class PhotoShoot extends Activity {

    private ImageView img_photoshoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshoot);
        img_photoshoot = (ImageView) findViewById(R.id.img_photoshoot);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        // The loader fetches and sets the image asynchronously, so the view can stay empty until
        // the image arrives.
        ImageLoader.getInstance().displayImage(imgUrl, img_photoshoot);
        img_photoshoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
