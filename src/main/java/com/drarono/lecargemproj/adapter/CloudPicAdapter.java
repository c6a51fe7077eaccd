/*
 * Shows cloud pictures, one row each, with a thumbnail loaded by LeCarImageLoader and a time label
 * taken from the picture title. The list starts null, so getCount reports zero until updateData
 * supplies a list and triggers a rebind.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.result.CloudPic;

import java.util.List;

public class CloudPicAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<CloudPic> picList;
    private LeCarImageLoader imageLoader;

    public CloudPicAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = LeCarImageLoader.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before updateData is first
        // called.
        return picList == null ? 0 : picList.size();
    }

    @Override
    public CloudPic getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            // A view lacking a ViewHolder tag is inflated anew; otherwise the tagged holder is
            // reused and findViewById is not repeated.
            convertView = mInflater.inflate(R.layout.cloud_pic_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.thumb);
            holder.mtext = (TextView) convertView.findViewById(R.id.cloud_start_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.loadImage(getItem(position).getImageUrl(), holder.img, false);
        initText(holder.mtext, getItem(position));

        return convertView;
    }

    private class ViewHolder {
        public ImageView img;
        public TextView mtext;
    }

    /**
     * 照片标题解析：
     * 标题以 "_" 分为三段，第三段为时分秒（如 162935），显示为 16:29:35
     */
    private void initText(TextView textView,CloudPic mPic) {
        String title = mPic.getTitle();
        String[] titleSpit = title.split("_");
        int len = titleSpit.length;
        String s1;
        // Titles that do not split into exactly three parts leave the label as it is.
        if(len == 3){
            s1 = titleSpit[2];
            int offset = 0;
            // offset moves 0→2→4→6 within these calls, so the three pieces are characters [0,2),
            // [2,4) and [4,6). The third title part therefore needs at least six characters.
            String s11 = s1.substring(offset, offset += 2);
            String s12 = s1.substring(offset, offset += 2);
            String s13 = s1.substring(offset, offset += 2);
            String str = s11 + ":" + s12 + ":" + s13;
            textView.setText(str);
        }
    }
    
    public void updateData(List<CloudPic> picList) {
        // Stores the caller's list itself and notifies observers, so the view redraws with the new
        // count.
        this.picList = picList;
        notifyDataSetChanged();
    }
}
