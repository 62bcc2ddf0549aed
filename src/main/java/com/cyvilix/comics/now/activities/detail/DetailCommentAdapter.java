/*
 * Feeds the comment list on the detail screen. Position 0 is a header with the description, tags,
 * author name and three counters, and positions 1 to n are comments. The last position is a footer
 * whose kind depends on whether any comments exist and on the load mode. setDetail replaces all
 * data and appendComments adds a page. setSubscribed and setPraised change counters locally and
 * refresh one row with a string payload, so the partial bind updates only that counter. User
 * actions leave through CommentActionListener.
 */
package com.cyvilix.comics.now.activities.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.cyvilix.comics.now.model.detail.ModelAuthor;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelDetail;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.view.flowlayout.FlowLayout;
import com.cyvilix.comics.now.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailCommentAdapter extends RecyclerView.Adapter {
    /**
     * Implemented by the host; onPraise gets the adapter position of the row, which the host can
     * hand back to setPraised.
     */
    interface CommentActionListener {
        void onPublish();

        void onPraise(int position, String commentId, boolean like);
    }

    /**
     * Ordinals serve as view type numbers; getItemViewType and onCreateViewHolder both use
     * ordinal(), so they stay in step.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_EMPTY,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM,
        ITEM_TYPE_LOAD_MORE,
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder {
        BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;
        private ProgressBar progressBar;

        LoadMoreViewHolder(View v) {
            super(v);

            loadingText = (TextView) v.findViewById(R.id.tv_name);
            progressBar = (ProgressBar) v.findViewById(R.id.pg_progress);
        }
    }

    /**
     * Views of one comment row, looked up once when the holder is created.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView userIdentity;
        TextView nameText;
        TextView timeText;
        TextView commentText;
        TextView praiseText;
        ImageView praiseIcon;

        public ContentViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            userIdentity = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            praiseText = (TextView) itemView.findViewById(R.id.tv_praise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TagFlowLayout tagsLayout;

        View authorView;
        SimpleDraweeView authorAvatar;
        ImageView authorIdentity;
        TextView authorName;

        TextView hotCountText;
        TextView commentCountText;
        TextView subscribeText;

        TextView publishText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            description = (TextView) itemView.findViewById(R.id.tv_description);
            tagsLayout = (TagFlowLayout) itemView.findViewById(R.id.tfl_tags);

            authorView = itemView.findViewById(R.id.v_author);
            authorAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_author);
            authorIdentity = (ImageView) itemView.findViewById(R.id.iv_author_identity);
            authorName = (TextView) itemView.findViewById(R.id.tv_author);

            hotCountText = (TextView) itemView.findViewById(R.id.tv_hot);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment);
            subscribeText = (TextView) itemView.findViewById(R.id.tv_subscribe);

            publishText = (TextView) itemView.findViewById(R.id.tv_publish);
        }
    }

    /**
     * Formats comment timestamps as year, month and day separated by dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private CommentActionListener listener;

    /**
     * Header data defaults to empty strings and zero counters, so bindHeader works before
     * setDetail is called.
     */
    private String description = "";
    private String[] tags;
    private List<ModelComment> comments = new ArrayList<>();

    private String authorCover = "";
    private String authorName = "";
    private int authorType = 1;

    private int hotCount = 0;
    private int commentCount = 0;
    /**
     * Shown in the header's subscribe counter and moved by one on each setSubscribed call.
     */
    private int likeCount = 0;

    private Context context;
    private LayoutInflater inflater;

    /**
     * BOTTOM makes the footer an end-of-list row; WAIT_TO_LOAD and LOADING both use the load-more
     * row, and only LOADING shows its progress bar.
     */
    public enum LOAD_MODE {
        BOTTOM,
        WAIT_TO_LOAD,
        LOADING;
    }

    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;
    private Animation praiseAnim;

    public DetailCommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.praiseAnim = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    /**
     * Author fields change only when the detail has an author, otherwise the earlier values
     * remain; comments are copied into this adapter's own list, so later changes to the detail's
     * list are not seen here.
     */
    public void setDetail(ModelDetail detail) {
        description = detail.getDescription();
        tags = detail.getTags();

        ModelAuthor author = detail.getAuthor();
        if (author != null) {
            authorCover = author.getCover();
            authorName = author.getName();
            authorType = author.getType();
        }

        hotCount = detail.getHotCount();
        commentCount = detail.getCommentCount();
        likeCount = detail.getLikeCount();

        comments.clear();
        if (detail.getComments() != null) {
            comments.addAll(detail.getComments());
        }
        notifyDataSetChanged();
    }

    /**
     * getItemCount() - 1, read before adding, is the footer's position, so the new rows go there
     * and the footer moves below them; with 3 comments the count is 5, 2 rows are inserted at 4,
     * and the footer ends up at 6.
     */
    public void appendComments(List<ModelComment> list) {
        if (list != null) {
            int count = getItemCount() - 1;
            comments.addAll(list);
            notifyItemRangeInserted(count, list.size());
        }
    }

    /**
     * Changes only the local counter and rebinds the header with the "subscribe" payload, so just
     * the subscribe text is updated.
     */
    public void setSubscribed(boolean subscribed) {
        if (subscribed) {
            likeCount++;
        } else {
            likeCount--;
        }

        notifyItemChanged(0, "subscribe");
    }

    public void setPraised(int position, boolean like) {
        // position is an adapter position, hence the -1. The hot count moves by exactly one in the
        // direction of the new like state.
        comments.get(position - 1).setLike(like);

        int hotCount = comments.get(position - 1).getHotCount();
        if (like) {
            comments.get(position - 1).setHotCount(++hotCount);
        } else {
            comments.get(position - 1).setHotCount(--hotCount);
        }

        // The "praise" payload makes the partial bind update only the counter, its selected state
        // and the animation, instead of rebinding the whole row.
        notifyItemChanged(position, "praise");
    }

    /**
     * With 2 comments the count is 4: position 0 is the header, 1 and 2 are content, and 3 is the
     * footer; with no comments the count is 2 and position 1 is the empty row; otherwise the
     * footer is BOTTOM or LOAD_MORE depending on loadMode.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() :
                position == getItemCount() - 1 ? comments.isEmpty() ? ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal() :
                        getLoadMode() == LOAD_MODE.BOTTOM ? ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() : ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() : ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Rebinding the last row makes getItemViewType run again, so the footer switches to the type
     * that matches the new mode.
     */
    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;

        //don't forget refresh footerView
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Each type that getItemViewType can return has a branch here; any other value would return
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.item_detail_comment_header, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            viewHolder = new ContentViewHolder(inflater.inflate(R.layout.item_detail_comment, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal()) {
            viewHolder = new EmptyViewHolder(inflater.inflate(R.layout.item_detail_comment_empty, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            viewHolder = new BottomViewHolder(inflater.inflate(R.layout.item_detail_comment_bottom, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class; the load-more footer shows progress and loading text only
        // in LOADING, and the empty row needs no binding.
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(loadMode == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            ((LoadMoreViewHolder) holder).loadingText.setText(loadMode == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    /**
     * Partial bind: an empty payload list falls back to a full bind, and otherwise only the first
     * payload decides what is updated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Logger.d("DetailCommentAdapter", "onBindViewHolder payloads size = " + payloads.size());
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String action = payloads.get(0).toString();
            Logger.d("DetailCommentAdapter", "onBindViewHolder payloads = " + action);
            if (action.equals("praise")) {
                if (holder instanceof ContentViewHolder) {
                    // position - 1 skips the header row at position 0.
                    ModelComment comment = comments.get(position - 1);

                    ((ContentViewHolder) holder).praiseText.setSelected(comment.isLike());
                    ((ContentViewHolder) holder).praiseText.setText(comment.getHotCount() + "");

                    // replay the praise animation
                    ((ContentViewHolder) holder).praiseText.clearAnimation();
                    ((ContentViewHolder) holder).praiseText.startAnimation(praiseAnim);
                }
            }

            if (action.equals("subscribe")) {
                if (holder instanceof HeaderViewHolder) {
                    ((HeaderViewHolder) holder).subscribeText.setText(likeCount + "");
                }
            }
        }
    }

    /**
     * A new TagAdapter is built on every header bind; the tag listener only logs the event and
     * returns false.
     */
    private void bindHeader(HeaderViewHolder holder) {
        holder.description.setText(description);

        holder.tagsLayout.setAdapter(new TagAdapter(context, tags));
        holder.tagsLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                FlurryHelper.logEvent("click_page_manga_details_tags");
                return false;
            }
        });

        holder.authorName.setText(authorName);

        holder.hotCountText.setText(hotCount + "");
        holder.commentCountText.setText(commentCount + "");
        holder.subscribeText.setText(likeCount + "");

        holder.publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPublish();
                }
            }
        });
    }

    /**
     * The listener sends the position this row had when it was bound and the opposite of the
     * current like flag, so an unliked comment sends like = true.
     */
    private void bindContent(ContentViewHolder holder, final int position) {
        final ModelComment comment = comments.get(position - 1);

        holder.avatar.setImageURI(comment.getUserCover());

        int userType = comment.getUserType();
        // Only user types 2 and 3 show the identity badge; type 2 gets the vip icon and every
        // other type gets the operate icon, even when the badge is hidden.
        holder.userIdentity.setVisibility(userType == 2 || userType == 3 ? View.VISIBLE : View.GONE);
        holder.userIdentity.setImageResource(userType == 2 ? R.mipmap.icon_vip : R.mipmap.icon_operate);

        String identity = "";
        if (userType == 2) {
            identity = context.getString(R.string.comment_author);
        } else if (userType == 3) {
            identity = context.getString(R.string.comment_edit);
        }

        // The name text is the nickname followed by the identity suffix, which is an empty string
        // for types other than 2 and 3.
        SpannableString spannable = new SpannableString(comment.getUserNickName() + identity);
        // The gray span runs from the end of the nickname to the end of the text, so it covers
        // only the suffix; with no suffix it has zero length.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)), comment.getUserNickName().length(), spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameText.setText(spannable);

        // The timestamp is taken as milliseconds since the epoch, which is what Date expects.
        Date date = new Date(comment.getTimestamp());
        holder.timeText.setText(dateFormat.format(date));

        // Concatenating with "" turns the value into a String for setText.
        holder.commentText.setText(comment.getContent() + "");
        holder.praiseText.setText(comment.getHotCount() + "");
        holder.praiseText.setSelected(comment.isLike());
        holder.praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraise(position, comment.getId(), !comment.isLike());
                }
            }
        });
    }

    /**
     * The header and footer are always present, so the count is at least 2 even when there are no
     * comments.
     */
    @Override
    public int getItemCount() {
        return comments.size() + 2;
    }

    public void setActionListener(CommentActionListener listener) {
        this.listener = listener;
    }
}
