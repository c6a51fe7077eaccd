/*
 * Lists comment messages. Each row shows the commenter's name, a relative time followed by "评论",
 * the comment text, and a cover image and an avatar loaded through LeCarImageLoader. Data arrives
 * through setList, which replaces the list and triggers a rebind; until then getCount is zero.
 * Tapping a row opens VideoDetailActivity with the message's page URL and a tag extra of 1.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.VideoDetailActivity;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.result.MessageInfo;
import com.drarono.lecargemproj.tools.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentMessageAdapter extends BaseAdapter {

    private List<MessageInfo> mCommentMessageList;
    private Context mContext;
    private LeCarImageLoader leCarImageLoader;

    public CommentMessageAdapter(Context context) {
        mContext = context;
        leCarImageLoader = LeCarImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return mCommentMessageList == null ? 0 : mCommentMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read first so the click listener below can capture it as a final local.
        final MessageInfo info = mCommentMessageList.get(position);
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_comment_item,
                    parent, false);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.commnentTypeText = (TextView) convertView.findViewById(R.id.comment_type);
            viewHolder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.user_head_icon);
            viewHolder.commentVideoImage = (ImageView) convertView.findViewById(R.id.video_bg);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
            viewHolder.clickLayout = (RelativeLayout) convertView
                    .findViewById(R.id.message_line_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind because views are recycled. Otherwise a reused
        // row would keep the listener bound to the message it showed before.
        viewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent videointent = new Intent(mContext, VideoDetailActivity.class);
                videointent.putExtra("url", info.getPageurl());
                videointent.putExtra("tag", 1);
                // With this flag the start also works when mContext is not an Activity, a case
                // Android otherwise rejects.
                videointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(videointent);
            }
        });
        viewHolder.nickName.setText(info.getUsername());

        // 格式化时间
        long time = Long.parseLong(info.getCreatetime());
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // getCreatetime holds seconds as a numeric string, and Long.parseLong above throws
        // NumberFormatException for anything else. Multiplying by 1000 gives the milliseconds Date
        // expects; for example, "120" becomes 120000.
        Date curDate = new Date(time * 1000);
        Date curDate2 = new Date();
        // twoDateDistance receives the comment time and the current time, and "评论" is appended to
        // its text for display.
        String diffdate = DateUtil.twoDateDistance(curDate, curDate2);
        viewHolder.commentTime.setText(diffdate + "评论");

        // Visibility is set in both branches, so a recycled row that hid empty content shows text
        // again.
        if (TextUtils.isEmpty(info.getContent())) {
            viewHolder.commentContent.setVisibility(View.GONE);
        } else {
            viewHolder.commentContent.setVisibility(View.VISIBLE);
            viewHolder.commentContent.setText(info.getContent());
        }
        Log.d("CommentMessageAdapter", "info.getCoverimageurl() is : " + info.getCoverimageurl());
        Log.d("CommentMessageAdapter", "info.getAvatar() is : " + info.getAvatar());
        // Each image is requested only when its URL is non-empty.
        if (!TextUtils.isEmpty(info.getCoverimageurl())) {
            leCarImageLoader.loadImage(info.getCoverimageurl(), (ImageView) viewHolder.commentVideoImage);
        }

        if (!TextUtils.isEmpty(info.getAvatar())) {
            leCarImageLoader.loadImage(info.getAvatar(), (ImageView) viewHolder.headImage);
        }
        return convertView;
    }

    /**
     * Stores the given list itself and calls notifyDataSetChanged; passing null makes getCount
     * return zero.
     */
    public void setList(List<MessageInfo> list) {
        this.mCommentMessageList = list;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView nickName;
        private TextView commnentTypeText;
        private TextView commentTime;
        private TextView commentContent;
        private ImageView headImage;
        private RelativeLayout clickLayout;
        private ImageView commentVideoImage;
        private ImageView playIcon;
    }
}
