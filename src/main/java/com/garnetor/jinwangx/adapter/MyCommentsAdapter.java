/*
 * Shows a list of CommentsEntity records in myreply_item rows: title, username, the post time
 * formatted by DateTools.getTimeBefore, and content in the maintopic_pre colour. Rows handed back
 * by the list view are reused, and their TextViews come from a ViewHolder kept in the row's tag
 * rather than from new lookups. The list is held by reference, so changes made by its owner show
 * after notifyDataSetChanged.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.CommentsEntity;
import com.garnetor.jinwangx.util.DateTools;

import java.util.List;

public class MyCommentsAdapter extends BaseAdapter {
	Context context;
	List<CommentsEntity> list;
	LayoutInflater inflater = null;
		 public MyCommentsAdapter(Context context, List<CommentsEntity> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		 }
		@Override
		public int getCount() {
			// Throws NullPointerException if the adapter was built with a null list.
			return list.size();
		}
		@Override
		public CommentsEntity getItem(int position) {
			// Null is returned for a null or empty list; a position past the end still throws
			// IndexOutOfBoundsException.
			return ((list != null) && (list.size() != 0)) ? list.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// All rows share id 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = convertView;
			final ViewHolder mHolder;
		        // Only a fresh row needs inflating and view lookups; a recycled row already
		        // carries its holder.
		        if (view == null) {
		            mHolder = new ViewHolder();
		            view = inflater.inflate(R.layout.myreply_item, null);
		            mHolder.reply_question = (TextView) view.findViewById(R.id.reply_title);
		            mHolder.reply_name = (TextView) view.findViewById(R.id.reply_name);
		            mHolder.reply_Date = (TextView) view.findViewById(R.id.reply_Date);
		            mHolder.reply_comment = (TextView) view.findViewById(R.id.reply_comment);		         
		            view.setTag(mHolder);
		        } else {
		            mHolder = (ViewHolder) view.getTag();
		        }
		        // The title is required to be non-null because trim is called on it.
		        mHolder.reply_question.setText(list.get(position).getTitle().trim());
		        mHolder.reply_name.setText(list.get(position).getUsername());
		        mHolder.reply_Date.setText(DateTools.getTimeBefore(list.get(position).getPosttime()));
		        // Colour and text are reapplied on each bind so nothing from an earlier item stays
		        // on a reused row.
		        mHolder.reply_comment.setTextColor(context.getResources().getColor(R.color.maintopic_pre));
		        mHolder.reply_comment.setText(list.get(position).getContent());
			return view;
		}	
	 /**
	  * Holds the looked-up TextViews of one row.
	  */
	 @SuppressWarnings("unused")
	static class ViewHolder {
	        TextView reply_question;
	        TextView reply_name;
	        TextView reply_Date;
	        TextView reply_comment;
	    }
}
