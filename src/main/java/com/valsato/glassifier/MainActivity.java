/*
 * Home screen: two click handlers open the vision and picture screens with explicit intents, and
 * the base class inflates the layout named by getLayoutId.
 */
package com.valsato.glassifier;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The annotation has no ids here; the matching views are wired in MainActivity_ViewBinding.
     */
    @OnClick
    public void toVision() {
        Intent visionScreen = new Intent(this, VisionActivity.class);
        this.startActivity(visionScreen);
    }

    @OnClick
    public void toPicture() {
        Intent picScreen = new Intent(this, PictureActivity.class);
        this.startActivity(picScreen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
