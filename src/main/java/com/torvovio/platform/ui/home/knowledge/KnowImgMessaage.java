/*
 * Previews one image: it reads the "imgurl" extra from the launching Intent, hands it to
 * ImageOpera to load into the image view, and closes when the header's back area is tapped.
 */
package com.torvovio.platform.ui.home.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.imageloader.ImageOpera;

public class KnowImgMessaage extends BaseActivity {

	private ImageView mimg = null;
	private TextView mtitleText = null;
	private LinearLayout mlayleft = null;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_imgmessage);
		initView();
	}

	private void initView() {
		mimg = (ImageView) findViewById(R.id.imgmesg);
		mtitleText = (TextView) findViewById(R.id.title);
		mlayleft = (LinearLayout) findViewById(R.id.titlelay_left);
		mtitleText.setText("预览");

		Intent intent = getIntent();

		String mstr = intent.getStringExtra("imgurl");
		ImageOpera opera = ImageOpera.getInstance(this);
		// The image view, the URL and the activity Context are passed together, and ImageOpera is
		// responsible for filling the view.
		opera.loadImage(mstr, mimg);

		mlayleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
