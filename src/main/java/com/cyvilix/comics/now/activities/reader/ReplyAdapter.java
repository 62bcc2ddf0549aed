/*
 * Shows a comment's replies in a RecyclerView as a list followed by one footer row with the total
 * reply count. The adapter keeps its own copy of the reply list; updateData() replaces that copy
 * and the count, then refreshes all rows. Every row, reply or footer, forwards taps to the single
 * OnMoreClickListener, if one is set.
 */
package com.cyvilix.comics.now.activities.reader;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.detail.ModelCommentReply;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.view.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter {
  /**
   * Own list filled by addAll, so later changes to the caller's list do not reach the adapter
   * until updateData() is called.
   */
  private List<ModelCommentReply> replies = new ArrayList<>();
  private Context context;
  private LayoutInflater inflater;
  /**
   * Total shown in the footer, passed in by the caller; it may be larger than replies.size(), e.g.
   * 2 replies loaded out of 15.
   */
  private int replyCount = 0;
  private OnMoreClickListener moreClickListener;

  public ReplyAdapter(Context context, List<ModelCommentReply> replies, int replyCount) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.replies.clear();
    if (replies != null)
      this.replies.addAll(replies);
    this.replyCount = replyCount;
  }

  public void updateData(List<ModelCommentReply> replies, int replyCount) {
    this.replies.clear();
    if (replies != null)
      this.replies.addAll(replies);
    this.replyCount = replyCount;
    notifyDataSetChanged();
  }

  // The last row is the footer showing the total reply count.
  @Override
  public int getItemViewType(int position) {
    // Example: with 3 replies getItemCount() is 4, so positions 0 to 2 are type 0 (reply) and
    // position 3 is type 1 (footer).
    return position >= getItemCount() - 1 ? 1 : 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    if (type == 0)
      return new ReplyHolder(inflater.inflate(R.layout.item_comment_reply, parent, false));
    else if (type == 1)
      return new BottomHolder(inflater.inflate(R.layout.item_comment_reply_bottom, parent, false));
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ReplyHolder) {
      // Reply holders occur only at positions 0 to replies.size() - 1, so get(position) stays in
      // range.
      ModelCommentReply reply = replies.get(position);
      Spannable contentData = new SpannableString(reply.getUserNickName() + ": " + reply.getContent());
      // Both spans start at the end of the nickname, so the ": " separator and the content take
      // the gray color and the loaded typeface while the nickname keeps the TextView's own style;
      // e.g. "Ann: hi" is styled from index 3 to 7.
      contentData.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_6c6c)), reply.getUserNickName().length(), contentData.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      contentData.setSpan(new CustomTypefaceSpan(FontUtils.loadTypeface(context, 0)), reply.getUserNickName().length(), contentData.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      ((ReplyHolder) holder).contentView.setText(contentData);
    } else if (holder instanceof BottomHolder)
      ((BottomHolder) holder).countView.setText(context.getString(R.string.comment_reply_count, replyCount));
    // A fresh listener replaces the one from the row's previous use on each bind. It reads
    // moreClickListener at click time, so a listener set after binding still takes effect.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (moreClickListener != null)
          moreClickListener.onMoreClick();
      }
    });
  }

  // One extra row for the footer, none at all when there are no replies.
  @Override
  public int getItemCount() {
    // As a result, when no replies are loaded the footer is hidden too, even if replyCount is
    // above zero.
    return replies.isEmpty() ? 0 : replies.size() + 1;
  }

  public void setOnMoreClickListener(OnMoreClickListener listener) {
    this.moreClickListener = listener;
  }

  public interface OnMoreClickListener {
    void onMoreClick();
  }

  class ReplyHolder extends RecyclerView.ViewHolder {
    private TextView contentView;

    public ReplyHolder(View itemView) {
      super(itemView);
      contentView = (TextView) itemView.findViewById(R.id.tv_content);
    }
  }

  class BottomHolder extends RecyclerView.ViewHolder {
    private TextView countView;

    public BottomHolder(View itemView) {
      super(itemView);
      countView = (TextView) itemView.findViewById(R.id.tv_count);
    }
  }
}
