/*
 * Adapts a list of comments for a RecyclerView and adds one footer row at the end. Positions
 * before the last hold comments; the last position shows an empty notice, an end-of-list marker or
 * a load-more row, depending on whether the list is empty and on loadMode. Like, reply and
 * more-replies taps go to CommentListener. Like changes come back through updateLike, which
 * rebinds only the praise count by payload and plays an animation. Each comment row shows its
 * nested replies in its own ReplyAdapter.
 */
package com.cyvilix.comics.now.activities.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.cyvilix.comics.now.activities.reader.ReplyAdapter;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * onLike receives the requested new like state, not the current one; onReplyTo receives the id
     * and nickname of the tapped comment; onReply receives the whole comment when its more-replies
     * control is used.
     */
    interface CommentListener {
        void onReply(ModelComment comment);

        void onLike(int position, String commentId, boolean like);

        void onReplyTo(String id, String nickName);
    }

    /**
     * Each constant's ordinal is used as the view-type int, both in getItemViewType and in
     * onCreateViewHolder.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CONTENT, ITEM_TYPE_BOTTOM, ITEM_TYPE_LOAD_MORE, ITEM_TYPE_EMPTY
    }

    /**
     * BOTTOM shows the end marker in the footer; both other modes show the load-more row, and only
     * LOADING shows its progress bar.
     */
    public enum LOAD_MODE {
        BOTTOM, WAIT_TO_LOAD, LOADING
    }

    private List<ModelComment> comments = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Formats dates as year.month.day, for example 2.5.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;
    private CommentListener listener;
    private Animation praiseAnim;

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        praiseAnim = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the argument list do not
     * affect it.
     */
    public void setComments(List<ModelComment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void appendComments(List<ModelComment> comments) {
        // The new comments land in the footer slot: with 10 comments that is position 10.
        int currentCount = getItemCount() - 1;
        this.comments.addAll(comments);
        notifyItemRangeInserted(currentCount, comments.size());
    }

    /**
     * For example, a hot count of 5 becomes 6 when liking and 4 when unliking; the count changes
     * whatever the comment's previous like state was.
     */
    public void updateLike(int position, boolean like) {
        comments.get(position).setLike(like);
        int hotCount = comments.get(position).getHotCount();
        if (like) {
            comments.get(position).setHotCount(++hotCount);
        } else {
            comments.get(position).setHotCount(--hotCount);
        }
        // The "praise" payload sends the rebind to the payload overload, which updates only the
        // praise view and animates it.
        notifyItemChanged(position, "praise");
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Rebinding the last position makes the footer pick its view type and text again from the new
     * mode.
     */
    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last position is the footer: empty, bottom or load-more
        if (position == getItemCount() - 1) {
            if (comments.isEmpty()) {
                return ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal();
            } else if (getLoadMode() == LOAD_MODE.BOTTOM) {
                return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
            }
        } else {
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            return new ContentViewHolder(inflater.inflate(R.layout.item_reader_comment, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            return new BottomViewHolder(inflater.inflate(R.layout.item_bottom, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal()) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_comment_empty, parent, false)) {
            };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bottom and empty rows are static, so they need no binding.
        if (holder instanceof ContentViewHolder) {
            bindContentItem((ContentViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(loadMode == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            ((LoadMoreViewHolder) holder).loadText.setText(loadMode == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Logger.d("CommentAdapter", "onBindViewHolder payloads size = " + payloads.size());
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Logger.d("CommentAdapter", "onBindViewHolder payloads = " + payloads.get(0).toString());
            if (holder instanceof ContentViewHolder) {
                // clearAnimation before startAnimation restarts the shared praiseAnim even if it
                // is still running from an earlier tap.
                ModelComment comment = comments.get(position);
                ((ContentViewHolder) holder).praiseText.setSelected(comment.isLike());
                ((ContentViewHolder) holder).praiseText.setText("" + comment.getHotCount());
                ((ContentViewHolder) holder).praiseText.clearAnimation();
                ((ContentViewHolder) holder).praiseText.startAnimation(praiseAnim);
            }
        }
    }

    private void bindContentItem(final ContentViewHolder holder, final int position) {
        final ModelComment comment = comments.get(position);
        // Stored on the holder so the more-replies hook, which is attached only once per holder,
        // reads the comment the row currently shows.
        holder.comment = comment;

        holder.avatar.setImageURI(comment.getUserCover());
        int authorType = comment.getUserType();
        // User type 2 shows the vip icon with the author label, type 3 shows the operate icon with
        // the edit label, and any other type hides the icon and adds no suffix.
        holder.identityIcon.setVisibility(authorType == 2 || authorType == 3 ? View.VISIBLE : View.GONE);
        holder.identityIcon.setImageResource(authorType == 2 ? R.mipmap.icon_vip : R.mipmap.icon_operate);
        String identityDesc = "";
        if (authorType == 2) {
            identityDesc = context.getString(R.string.comment_author);
        } else if (authorType == 3) {
            identityDesc = context.getString(R.string.comment_edit);
        }
        Spannable appendSpan = new SpannableString(comment.getUserNickName() + identityDesc);
        // The gray color covers only the suffix after the nickname; with no suffix the span is
        // empty.
        appendSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)),
                comment.getUserNickName().length(), appendSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameText.setText(appendSpan);

        // The timestamp is read as milliseconds, since Date takes milliseconds since the epoch.
        holder.timeText.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.contentText.setText(comment.getContent());
        holder.praiseText.setSelected(comment.isLike());
        holder.praiseText.setText("" + comment.getHotCount());
        holder.praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The inverted like state is sent as a request; the row changes only when
                    // updateLike is called.
                    listener.onLike(position, comment.getId(), !comment.isLike());
                }
            }
        });
        holder.replyList.setFocusable(false);
        holder.replyList.setFocusableInTouchMode(false);
        // A null or empty reply list hides the nested list entirely.
        if (comment.getReplyList() != null && !comment.getReplyList().isEmpty()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.replyList.setVisibility(View.VISIBLE);
            holder.replyList.setLayoutManager(layoutManager);
            // A recycled row reuses its ReplyAdapter with the new data. Otherwise a new one is
            // created and its more-click hook is attached; the hook opens the comment the row
            // holds at the time of the click.
            if (holder.replyList.getAdapter() != null && holder.replyList.getAdapter() instanceof ReplyAdapter) {
                ((ReplyAdapter) holder.replyList.getAdapter()).updateData(comment.getReplyList(), comment.getReplyCount());
            } else {
                ReplyAdapter replyAdapter = new ReplyAdapter(context, comment.getReplyList(), comment.getReplyCount());
                holder.replyList.setAdapter(replyAdapter);
                replyAdapter.setOnMoreClickListener(new ReplyAdapter.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        if (listener != null) {
                            listener.onReply(holder.comment);
                        }
                    }
                });
            }
        } else {
            holder.replyList.setVisibility(View.GONE);
        }

        // Tapping the comment text asks the activity to reply to this comment.
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplyTo(comment.getId(), comment.getUserNickName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so the count is at least 1 even with no comments.
        return comments.size() + 1;
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        ImageView identityIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        RecyclerView replyList;
        TextView praiseText;
        ModelComment comment;

        public ContentViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_comment);
            replyList = (RecyclerView) itemView.findViewById(R.id.rv_reply);
            praiseText = (TextView) itemView.findViewById(R.id.tv_praise);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView loadText;
        private ProgressBar progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            // The load-more text is looked up under tv_name in the item_load_more layout.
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
