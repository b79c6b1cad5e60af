/*
 * Shows the user's questions in my_ask_item rows: avatar through Universal Image Loader, asker
 * name, content and time, plus a reply block when the question has been answered. The reply block
 * uses the name given to the constructor as replier, and the delete checkbox follows the static
 * MyBarActivity.isManage, read at bind time, so a change to that flag shows after
 * notifyDataSetChanged. deleteQuestion posts a topic id and a question id to
 * /app/questions/delQuestionsByTopic and redraws and shows a toast when the server answers "0".
 * Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.activity.MyBarActivity;
import com.garnetor.jinwangx.bean.QuestionEntity;
import com.garnetor.jinwangx.util.DateTools;
import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.util.T;
import com.garnetor.jinwangx.util.onCheckedChanged;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

public class MyQuestionAdapter extends BaseAdapter {
		private List<QuestionEntity> list;
		private Context context;	
		private onCheckedChanged listener;
		boolean isManage;
		private boolean islike = false;
		/**
		 * One shared ImageLoader instance serves every avatar.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private String name;
		LayoutInflater inflater = null;
		 public MyQuestionAdapter(List<QuestionEntity> list,Context context, String name) {
			this.list = list;
			this.context = context;
			this.name = name;
			// Avatar display options are fetched once here and reused for every row.
			useroptions = Options.getUserOptions();
			inflater = LayoutInflater.from(context);
		 }
		public void setOnCheckedChanged(onCheckedChanged listener) {
			this.listener = listener;
	    }	
		@Override
		public int getCount() {			
			// An empty list gives 0 and a non-empty one its size; a null list fails the check,
			// reaches list.size() and throws NullPointerException.
			return ((list != null) && (list.size() == 0)) ? 0 : list.size();
		}
		@Override
		public QuestionEntity getItem(int position) {
			// Null for a null or empty list; otherwise an out-of-range position throws.
			return ((list != null) && (list.size() != 0)) ? list.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = convertView;
			final ViewHolder mHolder;
		        // Views are looked up only when a row is first inflated.
		        if (view == null) {
		            mHolder = new ViewHolder();
		            view = inflater.inflate(R.layout.my_ask_item, null);
		            mHolder.ask_img = (CircleImageView) view.findViewById(R.id.ask_user_img);
		            mHolder.ask_name = (TextView) view.findViewById(R.id.askname);
		            mHolder.ask_time = (TextView) view.findViewById(R.id.askfocus);
		            mHolder.ask_content = (TextView) view.findViewById(R.id.ask_comment);
		            mHolder.line = (LinearLayout) view.findViewById(R.id.ask_line);
		            mHolder.delete = (CheckBox) view.findViewById(R.id.cbCheckBox);	            
		            mHolder.user_name = (TextView) view.findViewById(R.id.ask_user_name);
		            mHolder.user_time = (TextView) view.findViewById(R.id.ask_user_focus);
		            mHolder.user_content = (TextView) view.findViewById(R.id.ask_user_comment);
		            mHolder.bottom_comment = (LinearLayout) view.findViewById(R.id.bottom_comment);
		            view.setTag(mHolder);
		        } else {
		            mHolder = (ViewHolder) view.getTag();
		        }
		        // The avatar URL is the site base address with the headimg path appended, unless it is a full address.
		        String img = list.get(position).getHeadimg();
		        // Any headimg containing "http" anywhere is used as-is; a null headimg throws
		        // NullPointerException.
		        imageLoader.displayImage(img.indexOf("http") != -1 ? img : MyTools.getAppendString(MyConstants.IMAGE_URL, img), mHolder.ask_img, useroptions);
		        mHolder.ask_name.setText(list.get(position).getUsername());
		        mHolder.ask_content.setText(list.get(position).getContent());
		        mHolder.ask_time.setText(DateTools.getTimeBefore(list.get(position).getAddtime()));
		        mHolder.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		        // The delete checkbox shows while My Bar is in manage mode.
		        mHolder.delete.setVisibility(MyBarActivity.isManage ? View.VISIBLE : View.GONE);
		        // A replyid of 0 means no reply. The else branch must hide both reply views again,
		        // or a recycled row would keep the reply block of a question it showed earlier.
		        if(list.get(position).getReplyid()!=0){
			        mHolder.line.setVisibility(View.VISIBLE);
			        mHolder.bottom_comment.setVisibility(View.VISIBLE);
			        // Every reply is attributed to the name passed to the constructor.
			        mHolder.user_name.setText(name);
			        mHolder.user_time.setText(DateTools.getTimeBefore(list.get(position).getReplydate()));
			        mHolder.user_content.setText(list.get(position).getReplycontent());
		        }else{
		        	mHolder.bottom_comment.setVisibility(View.GONE);
		        	mHolder.line.setVisibility(View.GONE);
		        }
			return view;
		}	
		
	    @SuppressWarnings("unused")
		static class ViewHolder {
	        CircleImageView ask_img;
	    	TextView ask_name;
	        TextView ask_time;
	        TextView ask_content;
	        TextView ask_type;
	        CheckBox delete;
	        LinearLayout reply;
	        LinearLayout line;
	        TextView user_time;
	        TextView user_name;
	        TextView user_content;
	        LinearLayout bottom_comment;
	    }
	    /**
	     * Set in the constructor from Options.getUserOptions.
	     */
	    DisplayImageOptions useroptions;
	    
	    private void deleteQuestion(int topicid,int questionids){
	    		 // HttpUtil.getRequestParams supplies the base parameters; the two ids are added
	    		 // to them.
	    		 RequestParams params = HttpUtil.getRequestParams();
		         String urls = MyTools.getRequestURL("/app/questions/delQuestionsByTopic");
		         params.put("topicid", topicid);
		         params.put("questionids", questionids);
		         HttpUtil.post(urls, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						// The body is decoded with the platform default charset and compared as
						// text; any other body, and onFailure, leave the screen as it was.
						if(new String(response).equals("0")){
							// The list is not changed here; notifyDataSetChanged only redraws from
							// it as it stands.
							notifyDataSetChanged();
							T.showShort(context, "删除成功！");
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
	    	  
	    }
}
