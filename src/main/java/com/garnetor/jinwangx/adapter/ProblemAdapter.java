/*
 * Shows topic entries as rows, each with a background picture, a round avatar, the poster's name,
 * a title and a follower count. Images load through the shared ImageLoader, which uses two option
 * sets from Options: one for list pictures and one for user pictures. getView reuses a recycled
 * row through the ViewHolder stored as its tag, and rebinds every field each time.
 */
package com.garnetor.jinwangx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.bean.ProvlemEntity;
import com.garnetor.jinwangx.util.MyConstants;
import com.garnetor.jinwangx.util.MyTools;
import com.garnetor.jinwangx.util.Options;
import com.garnetor.jinwangx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProblemAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private Context context;
    DisplayImageOptions options;
    DisplayImageOptions useroptions;
    /**
     * This is the Universal Image Loader singleton. It must be initialised before displayImage is
     * called.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private List<ProvlemEntity> list;

    public ProblemAdapter(Context context, List<ProvlemEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(this.context);
        options = Options.getListOptions();
        useroptions = Options.getUserOptions();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProvlemEntity getItem(int position) {
        // An empty or missing list gives null rather than an exception; otherwise position must be
        // in range.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.askbar_item, null);
            mHolder.ask_img = (CircleImageView) convertView.findViewById(R.id.askimg);
            mHolder.ask_name = (TextView) convertView.findViewById(R.id.askname);
            mHolder.ask_focus = (TextView) convertView.findViewById(R.id.askfocus);
            mHolder.ask_count = (TextView) convertView.findViewById(R.id.askcount);
            mHolder.ask_bg = (ImageView) convertView.findViewById(R.id.iv_ask_bg);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        String picurl = list.get(position).getBgimg();
        // headimg must not be null, since indexOf is called on it below.
        String headimg = list.get(position).getHeadimg();

        // The stored image paths are joined to the site host by MyTools.getAppendString; an avatar
        // that is already a full address is kept. The background uses the list options and the
        // avatar uses the user options.
        imageLoader.displayImage(MyTools.getAppendString(MyConstants.IMAGE_URL, picurl), mHolder.ask_bg,
                options);
        // The check looks for http anywhere in the value, not only at its start. An avatar path
        // without it is joined to MyConstants.IMAGE_URL, while one that contains it is loaded as
        // given.
        imageLoader.displayImage(headimg.indexOf("http") != -1 ? headimg
                : MyTools.getAppendString(MyConstants.IMAGE_URL, headimg), mHolder.ask_img,
                useroptions);

        mHolder.ask_name.setText((list.get(position).getTopicuser()));
        mHolder.ask_count.setText(list.get(position).getTitle());
        // String.valueOf hands setText text; a bare int would be read as a string resource id.
        mHolder.ask_focus.setText(String.valueOf(list.get(position).getFollownum()));

        return convertView;
    }

    static class ViewHolder {
        CircleImageView ask_img;
        TextView ask_name;
        TextView ask_focus;
        TextView ask_count;
        ImageView ask_bg;
    }
}
