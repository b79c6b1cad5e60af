/*
 * Shows a menu of four tiles, each opening its own activity: PreferentialShop, StartOrdering,
 * MyOrderList and HelpCenter. initView wires every tile to the shared viewClick listener, which
 * picks the target by view id.
 */
package com.garnetor.jinwangx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnetor.jinwangx.R;

public class SubActivitiesFragment extends Fragment 
{
	
	/**
	 * 控件
	 */
	private RelativeLayout rltPreferential;
	private RelativeLayout rltStartOrdering;
	private RelativeLayout rltOrderInquiry;    //订餐查询
	private RelativeLayout rltHelpCenter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated without the container as parent, so the root's layout_ attributes get no
		// LayoutParams from it; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.sub_activities, null);
		initView(view);
		return view;
	}
	
	/**
	 * 初始控件
	 */
	private void initView(View view)
	{
		rltPreferential = (RelativeLayout)view.findViewById(R.id.subLife_rltPreferential);
		rltPreferential.setOnClickListener(viewClick);
		rltStartOrdering = (RelativeLayout)view.findViewById(R.id.subLife_rltStartOrdering);
		rltStartOrdering.setOnClickListener(viewClick);
		rltOrderInquiry = (RelativeLayout)view.findViewById(R.id.subLife_rltOrderInquiry);
		rltOrderInquiry.setOnClickListener(viewClick);
		rltHelpCenter = (RelativeLayout)view.findViewById(R.id.subLife_rltHelpCenter);
		rltHelpCenter.setOnClickListener(viewClick);
	}
	
	
	/**
	 * 响应事件
	 */
	View.OnClickListener viewClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each case starts its activity from the host returned by getActivity(); ids of other
			// views fall to default and do nothing.
			switch (v.getId())
			{
			case R.id.subLife_rltPreferential:
				Intent intent = new Intent(getActivity(), PreferentialShop.class);
				startActivity(intent);
				break;
			case R.id.subLife_rltStartOrdering:
				Intent intentStartOrdering = new Intent(getActivity(), StartOrdering.class);
				startActivity(intentStartOrdering);
				break;
			case R.id.subLife_rltOrderInquiry:
				Intent intentMyOrderList = new Intent(getActivity(), MyOrderList.class);
				startActivity(intentMyOrderList);
				break;
			case R.id.subLife_rltHelpCenter:
				Intent intentHelpCenter = new Intent(getActivity(), HelpCenter.class);
				startActivity(intentHelpCenter);
				break;
			default:
				break;
			}
		}
	};
}
