/*
 * Lists the user's replies in myreply_item rows: the original question prefixed with 【原问题】, a "我
 * 回复了" line naming the user replied to, the add time passed through DateTools.getTimeBefore, and
 * the reply text in the maintopic_pre colour. Rows are recycled through a ViewHolder kept in the
 * row's tag, and every text is rewritten on each bind.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.ReplyEntity;
import com.garnetor.jinwangx.util.DateTools;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyReplyAdapter extends BaseAdapter {
	Context context;
	List<ReplyEntity> list;
	LayoutInflater inflater = null;
	 public MyReplyAdapter(Context context, List<ReplyEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	 }
		@Override
		public int getCount() {
			// Requires a non-null list, or this throws NullPointerException.
			return list.size();
		}
		@Override
		public ReplyEntity getItem(int position) {
			return ((list != null) && (list.size() != 0)) ? list.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = convertView;
			final ViewHolder mHolder;
		        // A new row is inflated and its views looked up only when none is recycled.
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
		        // A null question content throws NullPointerException; surrounding whitespace is
		        // trimmed off.
		        mHolder.reply_question.setText("【原问题】 " + list.get(position).getQuestioncontent().toString().trim());
		        // isNotBlank is false for null, empty or whitespace-only text, so a touser of "  "
		        // shows the bare label. The else branch also clears a name left on a recycled row.
		        if(StringUtils.isNotBlank(list.get(position).getTouser())){
		        	mHolder.reply_name.setText("我 回复了  " + list.get(position).getTouser());
		        }else{
		        	mHolder.reply_name.setText("我 回复了  ");
		        }
		        mHolder.reply_Date.setText(DateTools.getTimeBefore(list.get(position).getAddtime()));
		        mHolder.reply_comment.setTextColor(context.getResources().getColor(R.color.maintopic_pre));
		        mHolder.reply_comment.setText(list.get(position).getContent());		
			return view;
		}	
	 /**
	  * Caches the four TextViews of one row.
	  */
	 @SuppressWarnings("unused")
	static class ViewHolder {
	        TextView reply_question;
	        TextView reply_name;
	        TextView reply_Date;
	        TextView reply_comment;
	    }
}
