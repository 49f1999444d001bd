/*
 * A screen that only shows its layout and closes itself when its back text is tapped.
 */
package com.valvatro.app.android;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 冲印照片: opened from the upload screen's completion dialog.
 */
public class ShareActivity extends BaseActivity {
    @BindView(R.id.txt_back)
    TextView txtBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // bind must follow setContentView, or txt_back is not yet in the view tree to be found.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.txt_back)
    public void onClick() {
        finish();
    }
}
