/*
 * Full-screen viewer for a single image. The title bar shows the "title" extra, the image loads
 * from the request server URL followed by the "fileurl" extra, and the back area closes the
 * screen.
 */
package com.torvovio.platform.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.imageloader.ImageOpera;

public class ShowImageActivity  extends BaseActivity implements View.OnClickListener{

    private LinearLayout layleft;
    private TextView title;
    private ImageView showimage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimage);
        findView();
        initData();
        setListener();
    }

    private void findView(){
        layleft=(LinearLayout)findViewById(R.id.titlelay_left);
        title=(TextView)findViewById(R.id.title);
        showimage=(ImageView)findViewById(R.id.showimage);
    }

    private void initData(){
        title.setText(getIntent().getStringExtra("title"));
        // The "fileurl" extra must already be a path that fits after the server URL, because it is
        // appended with no separator added.
        ImageOpera.getInstance(this).loadImage(constants.getRequestServerUrl()+getIntent().getStringExtra("fileurl"), showimage);
    }

    private void setListener(){
        layleft.setOnClickListener(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                finish();
                break;
        }
    }
}
