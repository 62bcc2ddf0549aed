/*
 * Shows a comment page as one list: the comment at position 0, a divider row at 1, one row per
 * reply from 2 on, and a single footer row at the end. The footer's look depends on the reply
 * count and the paging mode. setData replaces everything, appendReplies adds a page just before
 * the footer, and setLoadMode redraws only the footer. Praise changes go through updatePraise,
 * which edits the held model and asks for a partial rebind with a payload, so only the count and
 * its animation change. Taps on a row's praise or text go to the OnCommentActionListener with that
 * row's id.
 */
package com.cyvilix.comics.now.activities.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReplyDetail;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.view.MarginSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 回复详情页面adapter
 */
public class CommentReplyDetailAdapter extends RecyclerView.Adapter {
    /**
     * One animation, loaded once and played on whichever praise view just changed.
     */
    private Animation praiseAnim;
    /**
     * While this is null the list is empty, because getItemCount returns 0.
     */
    private ModelComment headerComment;
    private List<ModelCommentReplyDetail> replies = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Used with timestamps read as milliseconds through new Date(long).
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private OnCommentActionListener listener;
    /**
     * Starts at BOTTOM, so a new adapter shows the end footer until it is told that more pages
     * exist.
     */
    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;

    public CommentReplyDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        praiseAnim = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    public String getHeaderNickName() {
        // Returns an empty string before data arrives, so the input hint can be built from it at
        // any time.
        return headerComment == null ? "" : headerComment.getUserNickName();
    }

    public void setData(ModelComment headerComment,
                        List<ModelCommentReplyDetail> replies) {
        this.headerComment = headerComment;
        // The adapter keeps its own list and copies the given replies into it, so it does not hold
        // the caller's list.
        this.replies.clear();
        this.replies.addAll(replies);
        notifyDataSetChanged();
    }

    public void appendReplies(List<ModelCommentReplyDetail> moreComments) {
        // The footer's old position becomes the first inserted one. With 4 replies the count is 7
        // and the footer is at 6, so 3 new replies go to positions 6 to 8 and the footer moves to
        // 9.
        int insertIndex = getItemCount() - 1;
        this.replies.addAll(moreComments);
        notifyItemRangeInserted(insertIndex, moreComments.size());
    }

    /**
     * Applies a like change locally: it sets the flag, moves the count by one, then rebinds with a
     * payload. Position 0 is the comment, and positions from 2 map to replies[position - 2];
     * position 1, the divider, is ignored. For example, position 3, unliked with a count of 10,
     * becomes liked with 11.
     */
    public void updatePraise(int position, boolean like) {
        if (position == 0) {
            //评论点赞
            headerComment.setLike(like);
            int praiseCount = headerComment.getHotCount();
            if (like) {
                headerComment.setHotCount(praiseCount + 1);
            } else {
                headerComment.setHotCount(praiseCount - 1);
            }
            notifyItemChanged(position, "header_praise");
        } else if (position >= 2) {
            //回复点赞
            replies.get(position - 2).setLike(like);
            int praiseCount = replies.get(position - 2).getHotCount();
            if (like) {
                replies.get(position - 2).setHotCount(praiseCount + 1);
            } else {
                replies.get(position - 2).setHotCount(praiseCount - 1);
            }
            notifyItemChanged(position, "praise");
        }
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;
        // Only the footer is redrawn; when nothing is shown there is no footer to update.
        if (getItemCount() > 0)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Only the last position depends on state. With no replies it is the empty row; otherwise
     * BOTTOM gives the end row, and WAIT_TO_LOAD or LOADING gives the load-more row. For example,
     * with 0 replies the count is 3, so position 2 is the empty row.
     */
    @Override
    public int getItemViewType(int position) {
        //1.0位置--评论
        //2.1位置--换行
        //3.2位置--回复，index--position-2

        return position == 0 ? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() :
                position == 1 ? ITEM_TYPE.ITEM_TYPE_LINE.ordinal() :
                        //最后一条，作为空样式、预加载样式、底部样式，根据数据的大小决定自己的状态
                        position == getItemCount() - 1 ? (replies.isEmpty() ?
                                ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal() :
                                getLoadMode() == LOAD_MODE.BOTTOM ? ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() :
                                        ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) :
                                ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    /**
     * BOTTOM means no more pages, WAIT_TO_LOAD means the footer is ready for the scroll listener
     * to fetch, and LOADING means a fetch is running.
     */
    public enum LOAD_MODE {BOTTOM, WAIT_TO_LOAD, LOADING}

    /**
     * The view type numbers used by this adapter are the ordinals of these values.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_LINE,

        ITEM_TYPE_CONTENT,

        ITEM_TYPE_BOTTOM,
        ITEM_TYPE_LOAD_MORE,
        ITEM_TYPE_EMPTY
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The header and the replies share one row layout but get separate holder types, which
        // onBindViewHolder tells apart. The divider and empty rows use plain holders, and the
        // empty row reuses the bottom layout.
        return viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() ?
                new HeaderViewHolder(inflater.inflate(R.layout.item_comment_reply_detail,
                        parent, false)) : viewType == ITEM_TYPE.ITEM_TYPE_LINE.ordinal() ?
                new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_comment_reply_detail_line,
                        parent, false)) {
                } : viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal() ?
                new ContentViewHolder(inflater.inflate(R.layout.item_comment_reply_detail,
                        parent, false)) : viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() ?
                        new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false)) : viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() ?
                        new BottomViewHolder(inflater.inflate(R.layout.item_bottom, parent, false)) :
                        viewType == ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal() ? new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_bottom, parent, false)) {
                        } : null;
    }

    /**
     * The divider, bottom and empty rows have nothing to bind. The load-more row shows its
     * progress bar and loading text only while LOADING, and the waiting text with no bar
     * otherwise.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar
                    .setVisibility(loadMode == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            ((LoadMoreViewHolder) holder).loadText
                    .setText(loadMode == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With no payload the whole row is rebound; otherwise only the first payload is read.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = payloads.get(0).toString();
            if (payload.equals("header_praise")) {
                // Refreshes just the praise view from the model that updatePraise changed;
                // clearing first restarts the animation if it is still running.
                if (holder instanceof HeaderViewHolder) {
                    ((HeaderViewHolder) holder).praiseView.setSelected(headerComment.isLike());
                    ((HeaderViewHolder) holder).praiseView.setText(headerComment.getHotCount() + "");
                    ((HeaderViewHolder) holder).praiseView.clearAnimation();
                    ((HeaderViewHolder) holder).praiseView.startAnimation(praiseAnim);
                }
            } else if (payload.equals("praise")) {
                if (holder instanceof ContentViewHolder) {
                    // Uses the same index mapping as bindContent: the row position minus the
                    // header and the divider.
                    ModelCommentReplyDetail detail = replies.get(position - 2);
                    ((ContentViewHolder) holder).praiseView.setSelected(detail.isLike());
                    ((ContentViewHolder) holder).praiseView.setText(detail.getHotCount() + "");
                    ((ContentViewHolder) holder).praiseView.clearAnimation();
                    ((ContentViewHolder) holder).praiseView.startAnimation(praiseAnim);
                }
            }
        }
    }

    private void bindHeader(final HeaderViewHolder holder) {
        holder.avatar.setImageURI(headerComment.getUserCover());
        int identity = headerComment.getUserType();
        // User types 2 and 3 show an icon and a tag after the name. Type 2 gets the vip icon and
        // the author tag, type 3 the operate icon and the edit tag, and any other type gets
        // neither.
        holder.identityIcon.setVisibility(identity == 2 || identity == 3 ? View.VISIBLE : View.GONE);
        holder.identityIcon.setImageResource(identity == 2 ? R.mipmap.icon_vip : R.mipmap.icon_operate);
        String tagValue = "";
        if (identity == 2) {
            tagValue = context.getString(R.string.comment_author);
        } else if (identity == 3) {
            tagValue = context.getString(R.string.comment_edit);
        }
        Spannable name = new SpannableString(headerComment.getUserNickName() + tagValue);
        // Greys only the tag, which starts right after the nickname. For example, a 3-character
        // nickname puts the span from 3 to the end; with no tag the span is empty.
        name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)),
                headerComment.getUserNickName().length(),
                name.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameView.setText(name);
        holder.timeView.setText(dateFormat.format(new Date(headerComment.getTimestamp())));
        holder.contentView.setText(headerComment.getContent());
        holder.praiseView.setSelected(headerComment.isLike());
        holder.praiseView.setText(headerComment.getHotCount() + "");
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the current state as the requested like value, with
                // position 0 for the header.
                if (listener != null)
                    listener.onPraiseClick(0, headerComment.getId(), !headerComment.isLike());
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the comment text targets the comment itself, whose id matches the page's
                // comment, so the activity uses reply mode 1.
                if (listener != null)
                    listener.onReplyClick(headerComment.getId(), headerComment.getUserNickName());
            }
        });
    }

    /**
     * 设置回复项的头像、身份标签、时间、内容和点赞状态，以及点击事件
     *
     * @param holder
     * @param position
     */
    private void bindContent(final ContentViewHolder holder, final int position) {
        // Rows from 2 on map to replies[position - 2], so position 2 is the first reply.
        final ModelCommentReplyDetail detail = replies.get(position - 2);
        holder.avatar.setImageURI(detail.getUserCover());
        int identity = detail.getUserType();
        holder.identityIcon.setVisibility(identity == 2 || identity == 3 ? View.VISIBLE : View.GONE);
        holder.identityIcon.setImageResource(identity == 2 ? R.mipmap.icon_vip : R.mipmap.icon_operate);
        String tagValue = "";
        if (identity == 2) {
            tagValue = context.getString(R.string.comment_author);
        } else if (identity == 3) {
            tagValue = context.getString(R.string.comment_edit);
        }
        final Spannable name = new SpannableString(detail.getUserNickName() + tagValue);
        name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)),
                detail.getUserNickName().length(),
                name.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameView.setText(name);
        holder.timeView.setText(dateFormat.format(new Date(detail.getTimestamp())));
        if (TextUtils.isEmpty(detail.getToUserNickName()))
            holder.contentView.setText(detail.getContent());
        else {
            // A reply aimed at someone reads @name:content. Both spans cover index 0 up to the
            // name length + 1, which is the @ and the name but not the colon. For example, the
            // name Bo gives @Bo: with spans over 0 to 3.
            Spannable comment = new SpannableString("@"
                    + detail.getToUserNickName() + ":" + detail.getContent());
            comment.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)),
                    0,
                    detail.getToUserNickName().length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Adds a MarginSpan built with FontUtils.loadTypeface(context, 1) over the same @name
            // range.
            comment.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)),
                    0,
                    detail.getToUserNickName().length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.contentView.setText(comment);
        }
        holder.praiseView.setSelected(detail.isLike());
        holder.praiseView.setText(detail.getHotCount() + "");
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is the one this row was bound at; the activity passes it on to
                    // presenter.updateLike.
                    listener.onPraiseClick(position, detail.getId(), !detail.isLike());
                }
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplyClick(detail.getId(), detail.getUserNickName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The header, divider and footer add 3 rows to the replies, so 4 replies give 7 rows;
        // there are 0 rows before any data arrives.
        return headerComment == null ? 0 : replies.size() + 3;
    }

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity implements this. onPraiseClick gets the adapter position, the item id and the
     * new like state; onReplyClick gets the id to reply to and the name for the input hint.
     */
    interface OnCommentActionListener {

        void onPraiseClick(int position, String commentId, boolean like);

        void onReplyClick(String commentId, String nickName);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView identityIcon;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView praiseView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView identityIcon;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView praiseView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadText;
        private ProgressBar progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            // In the load-more layout, the text view's id is tv_name.
            loadText = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_progress);
        }
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder {
        BottomViewHolder(View itemView) {
            super(itemView);
        }
    }
}
