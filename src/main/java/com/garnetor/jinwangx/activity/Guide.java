/*
 * Shows a four-page onboarding sequence in a PageScrollView, each page a LinearLayout whose
 * background is one guide drawable, added in order from guide_0 to guide_3. Only the last page has
 * a click listener. Tapping it opens MainActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, which
 * brings an existing instance forward instead of stacking a new one, then finishes this screen so
 * Back does not return to the guide.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.widget.PageScrollView;

public class Guide extends Activity{

	private PageScrollView mPageView;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		inflater = LayoutInflater.from(this);
		
		mPageView = (PageScrollView)findViewById(R.id.guide_pageview);	
		
		LinearLayout page = new LinearLayout(this);
		page.setBackgroundResource(R.drawable.guide_0);
		mPageView.addPage(page);
		
		page = new LinearLayout(this);
		page.setBackgroundResource(R.drawable.guide_1);
		mPageView.addPage(page);
		
		page = new LinearLayout(this);
		page.setBackgroundResource(R.drawable.guide_2);
		mPageView.addPage(page);		
		
		page = new LinearLayout(this);
		page.setBackgroundResource(R.drawable.guide_3);
		page.setOnClickListener(viewClick);
		mPageView.addPage(page);	
	}

	
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(Guide.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	};
}
