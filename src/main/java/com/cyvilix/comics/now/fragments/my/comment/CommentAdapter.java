/*
 * Shows a user's own comments in a RecyclerView as comment, reply or reply-to-me rows, followed by
 * one footer row. Callers fill the list through setComments or addComments, and getItemCount
 * reports one extra row for the footer whenever the list is non-empty. getItemViewType picks a row
 * kind from the replyToMe flag, each comment's reply type and the load mode; onCreateViewHolder
 * inflates the matching layout and onBindViewHolder dispatches to a bind method per holder class.
 * The bind methods fill the views and route taps to the single CommentActionListener, and
 * setLoadMode rebinds only the footer row.
 */
package com.cyvilix.comics.now.fragments.my.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.comment.ModelQuestionUser;
import com.cyvilix.comics.now.model.comment.ModelUserComment;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.view.MarginSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Holds only real comments; the footer is never stored, so positions 0 to size-1 map to this
     * list and position size is the footer.
     */
    private List<ModelUserComment> comments = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Formats epoch milliseconds as year.month.day in the default locale and time zone; it is used
     * only while binding rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * May be null; every click handler checks it, so taps before setListener are ignored.
     */
    private CommentActionListener listener;
    /**
     * When true, every comment row uses the reply-to-me layout, whatever its reply type; only
     * setComments changes it, so the flag applies to the whole list at once.
     */
    private boolean replyToMe = false;
    /**
     * Starts as BOTTOM, so a fresh list ends with the bottom marker rather than a load-more row.
     */
    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and refreshes everything, because changing replyToMe can change the
     * view type of every row.
     */
    public void setComments(List<ModelUserComment> newData, boolean replyToMe) {
        comments.clear();
        comments.addAll(newData);
        this.replyToMe = replyToMe;
        notifyDataSetChanged();
    }

    public void addComments(List<ModelUserComment> newData) {
        // New rows go in before the footer; an empty list had no footer, so it is inserted too.
        int start = comments.size();
        int oldCount = getItemCount();
        comments.addAll(newData);
        // With 5 comments (6 rows), adding 3 gives start 5 and count 9 − 6 = 3. From empty, adding
        // 3 gives start 0 and count 4, which covers the new footer; adding an empty list to an
        // empty adapter inserts 0.
        notifyItemRangeInserted(start, getItemCount() - oldCount);
    }

    /**
     * The item count drops to 0, so the footer disappears along with the rows.
     */
    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * An index at or past the end is ignored. A full refresh is used because click handlers
     * capture their bound position, so every row after the removed one must be rebound to get its
     * shifted index.
     */
    public void removeComment(int deleteIndex) {
        if (comments.size() > deleteIndex) {
            comments.remove(deleteIndex);
            notifyDataSetChanged();
        }
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Only the footer is rebound. Its view type is re-read, so switching between BOTTOM and a
     * load-more mode swaps the holder kind. With an empty list there is no footer to refresh.
     */
    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer (bottom marker or load-more indicator)
        if (position == getItemCount() - 1)
            return getLoadMode() == LOAD_MODE.BOTTOM ? ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() :
                    ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
        // Example: with replyToMe false, a comment with reply type 0 becomes a comment row and any
        // other reply type becomes a reply row; with replyToMe true both become reply-to-me rows.
        return replyToMe ? ITEM_TYPE.ITEM_TYPE_REPLY_TO_ME.ordinal() : comments.get(position)
                .getReplyType() == 0 ? ITEM_TYPE.ITEM_TYPE_COMMENT
                .ordinal() : ITEM_TYPE.ITEM_TYPE_REPLY.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are enum ordinals, so they stay consistent with getItemViewType as long as
        // both use the same enum.
        if (viewType == ITEM_TYPE.ITEM_TYPE_COMMENT.ordinal())
            return new CommentHolder(inflater.inflate(R.layout.item_my_comment, parent, false));
        else if (viewType == ITEM_TYPE.ITEM_TYPE_REPLY.ordinal())
            return new ReplyHolder(inflater.inflate(R.layout.item_my_comment_reply, parent, false));
        else if (viewType == ITEM_TYPE.ITEM_TYPE_REPLY_TO_ME.ordinal())
            return new ReplyToMeHolder(inflater.inflate(R.layout.item_my_comment_reply_to_me,
                    parent, false));
        else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            return new LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal())
            return new BottomHolder(inflater.inflate(R.layout.item_bottom, parent, false));
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. A BottomHolder needs no binding, and a LoadMoreHolder shows
        // the progress bar and loading text only in LOADING; in WAIT_TO_LOAD it shows the wait
        // text without progress.
        if (holder instanceof CommentHolder) {
            bindCommentHolder((CommentHolder) holder, position);
        } else if (holder instanceof ReplyHolder) {
            bindReplyHolder((ReplyHolder) holder, position);
        } else if (holder instanceof ReplyToMeHolder) {
            bindReplyToMeHolder((ReplyToMeHolder) holder, position);
        } else if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).progressBar.setVisibility(loadMode == LOAD_MODE.LOADING ?
                    View.VISIBLE : View.GONE);
            ((LoadMoreHolder) holder).messageView.setText(loadMode == LOAD_MODE.LOADING ?
                    R.string.loading : R.string.wait_to_load);
        }
    }

    /**
     * The position is captured by the delete handler, so it stays correct only until rows before
     * it are removed, which is why removeComment rebinds everything.
     */
    private void bindCommentHolder(CommentHolder holder, final int position) {
        final ModelUserComment comment = comments.get(position);
        holder.commentView.setText(comment.getContent());
        holder.coverView.setImageURI(comment.getMangaPic());
        // The chapter index arrives as a string and is parsed to an int for the read_speed format,
        // so a non-numeric value throws here during binding. The chapter name is appended after a
        // space.
        holder.chapterView.setText(context.getString(R.string.read_speed, Integer.parseInt(comment.getChapterIndex
                ())) + " " + comment.getChapterName());
        holder.mangaNameView.setText(comment.getMangaName());
        // The timestamp is treated as milliseconds since the epoch.
        holder.timeView.setText(dateFormat.format(new Date(comment.getTimestamp())));
        // Concatenating with "" makes this a string, so setText never takes the resource-id
        // overload it would use for an int.
        holder.praiseView.setText(comment.getHotCount() + "");

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position, comment);
                }
            }
        });

        // The chapter tap target is the divider view, not the chapter text.
        holder.chapterDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(comment);
                }
            }
        });

        // A tap anywhere else on a plain comment row reports the comment itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(comment);
                }
            }
        });
    }

    /**
     * Besides the user's reply, shows the quoted text it answered. With no quoted users it shows
     * the bare text; with one it prefixes that nick; with two or more it uses the first two in a
     * formatted lead-in and ignores the rest.
     */
    private void bindReplyHolder(ReplyHolder holder, final int position) {
        final ModelUserComment comment = comments.get(position);
        holder.commentView.setText(comment.getContent());
        List<ModelQuestionUser> questionUsers = comment.getQuestionUsers();
        if (questionUsers == null || questionUsers.isEmpty()) {
            holder.replyContentView.setText(comment.getQuestionContent());
        } else {
            if (questionUsers.size() == 1) {
                String nick = questionUsers.get(0).getUserNickName();
                String target = nick + ": " + comment.getQuestionContent();

                // Example: nick "Ann" and question "hi" give "Ann: hi", and the span covers [0,
                // 3), just the nick.
                SpannableString spannable = new SpannableString(target);
                spannable.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)), 0,
                        nick.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                holder.replyContentView.setText(spannable);
            } else {
                String firstNick = questionUsers.get(0).getUserNickName();
                String secondNick = questionUsers.get(1).getUserNickName();
                // Only the first two question users are read, so a third or later user never
                // appears.
                String target = context.getString(R.string.my_comment_reply_to, firstNick, secondNick);
                String all = target + ": " + comment.getQuestionContent();

                SpannableString spannable = new SpannableString(all);
                // These spans assume the formatted my_comment_reply_to text starts with firstNick and
                // ends with secondNick. If the text were "Ann … Bo", the spans would cover [0, 3) and
                // [length − 2, length). A translation that reorders the arguments would style the
                // wrong characters.
                spannable.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)), 0,
                        firstNick.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)),
                        target.length() - secondNick.length(), target.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                holder.replyContentView.setText(spannable);
            }
        }
        // The rest of the row matches a plain comment row, including the same parse of the chapter
        // index.
        holder.coverView.setImageURI(comment.getMangaPic());
        holder.chapterView.setText(context.getString(R.string.read_speed, Integer.parseInt(comment.getChapterIndex
                ())) + " " + comment.getChapterName());
        holder.mangaNameView.setText(comment.getMangaName());
        holder.timeView.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.praiseView.setText(comment.getHotCount() + "");

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position, comment);
                }
            }
        });

        holder.chapterDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(comment);
                }
            }
        });

        // Unlike a plain comment row, a tap on the whole row reports the id of the source comment,
        // not the reply.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSourceCommentClick(comment.getSourceCommentId());
                }
            }
        });
    }

    /**
     * Rows here are other users' replies to the current user, so the delete button is hidden, and
     * the author's avatar, role and name are shown.
     */
    private void bindReplyToMeHolder(ReplyToMeHolder holder, final int position) {
        final ModelUserComment comment = comments.get(position);
        holder.deleteView.setVisibility(View.GONE);
        holder.avatarView.setImageURI(comment.getUserCover());
        int userType = comment.getUserType();
        // The identity icon is visible only for user types 2 and 3. Type 2 gets the vip icon and
        // any other type gets the operate icon, which stays hidden unless the type is 3.
        holder.identityIcon
                .setVisibility(userType == 2 || userType == 3 ? View.VISIBLE : View.GONE);
        holder.identityIcon.setImageResource(userType == 2 ? R.mipmap.icon_vip :
                R.mipmap.icon_operate);
        String text = "";

        if (userType == 2)
            text = context.getString(R.string.comment_author);
        else if (userType == 3)
            text = context.getString(R.string.comment_edit);

        // The role suffix is empty for types other than 2 and 3, leaving just the nickname.
        SpannableString role = new SpannableString(comment.getUserNickName() + text);

        // The grey colour covers only the suffix. Example: nick "Bo" with a 4-character suffix
        // gives a span of [2, 6); with an empty suffix the span is zero-length at the end.
        role.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)),
                comment.getUserNickName().length(), role.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        holder.userNameView.setText(role);
        holder.commentView.setText(comment.getContent());
        List<ModelQuestionUser> replyUser = comment.getQuestionUsers();
        if (replyUser == null || replyUser.isEmpty()) {
            holder.replyContentView.setText(comment.getQuestionContent());
        } else {
            // Same one-user case as in bindReplyHolder: the span covers only the nick before ": ".
            if (replyUser.size() == 1) {
                String firstNick = replyUser.get(0).getUserNickName();
                SpannableString source = new SpannableString(firstNick + ": " + comment
                        .getQuestionContent());
                source.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)), 0, firstNick.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.replyContentView.setText(source);
            } else {
                String firstNick = replyUser.get(0).getUserNickName();
                String secondNick = replyUser.get(1).getUserNickName();
                // Same layout rule as in bindReplyHolder: the formatted text must begin with firstNick
                // and end with secondNick.
                String target = context.getString(R.string.my_comment_reply_to, firstNick, secondNick);
                SpannableString source = new SpannableString(target + ": " + comment
                        .getQuestionContent());

                source.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)), 0, firstNick.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                source.setSpan(new MarginSpan(FontUtils.loadTypeface(context, 1)), target.length() - secondNick.length(),
                        target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                holder.replyContentView.setText(source);
            }
        }
        // Manga cover, chapter, name, time and praise count are filled the same way as on the
        // other row kinds.
        holder.coverView.setImageURI(comment.getMangaPic());
        holder.chapterView.setText(context.getString(R.string.read_speed, Integer.parseInt(comment.getChapterIndex
                ())) + " " + comment.getChapterName());
        holder.mangaNameView.setText(comment.getMangaName());
        holder.timeView.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.praiseView.setText(comment.getHotCount() + "");

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position, comment);
                }
            }
        });

        holder.chapterDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(comment);
                }
            }
        });

        // The reply button reports the comment separately from the whole-row tap below.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(comment);
                }
            }
        });

        // On reply-to-me rows, a tap on the whole row reports onReplyToMeClick, not onItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyToMeClick(comment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 0 comments give 0 rows and no footer; 4 comments give 5 rows with the footer at
        // position 4.
        return comments.isEmpty() ? 0 : comments.size() + 1;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the views of item_my_comment once per holder, so binding does no view lookups.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        TextView commentView;
        SimpleDraweeView coverView;
        TextView chapterView;
        TextView mangaNameView;
        TextView timeView;
        TextView praiseView;
        ImageView deleteView;
        View chapterDivider;

        public CommentHolder(View itemView) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            chapterView = (TextView) itemView.findViewById(R.id.tv_chapter);
            mangaNameView = (TextView) itemView.findViewById(R.id.tv_name);
            chapterDivider = itemView.findViewById(R.id.v_chapter);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The message text is looked up under the tv_name id inside the load-more layout.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView messageView;

        LoadMoreHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_progress);
        }
    }

    /**
     * The bottom marker layout is static, so this holder keeps no views.
     */
    public class BottomHolder extends RecyclerView.ViewHolder {
        BottomHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same views as CommentHolder, plus the quoted text the reply answered.
     */
    class ReplyHolder extends RecyclerView.ViewHolder {
        TextView commentView;
        TextView replyContentView;
        SimpleDraweeView coverView;
        TextView chapterView;
        TextView mangaNameView;
        TextView timeView;
        TextView praiseView;
        ImageView deleteView;
        View chapterDivider;

        public ReplyHolder(View itemView) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            replyContentView = (TextView) itemView.findViewById(R.id.tv_reply_content);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            chapterView = (TextView) itemView.findViewById(R.id.tv_chapter);
            mangaNameView = (TextView) itemView.findViewById(R.id.tv_name);
            chapterDivider = itemView.findViewById(R.id.v_chapter);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Adds the author's avatar, identity icon, name and a reply button to the reply views.
     */
    class ReplyToMeHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        ImageView identityIcon;
        TextView userNameView;
        TextView commentView;
        TextView replyButton;
        TextView replyContentView;
        SimpleDraweeView coverView;
        TextView chapterView;
        TextView mangaNameView;
        TextView timeView;
        TextView praiseView;
        ImageView deleteView;
        View chapterDivider;

        public ReplyToMeHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            replyButton = (TextView) itemView.findViewById(R.id.tv_reply);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            replyContentView = (TextView) itemView.findViewById(R.id.tv_reply_content);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            chapterView = (TextView) itemView.findViewById(R.id.tv_chapter);
            mangaNameView = (TextView) itemView.findViewById(R.id.tv_name);
            chapterDivider = itemView.findViewById(R.id.v_chapter);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Receives every row tap. onDeleteClick gets the adapter position captured when the row was
     * last bound, which matches the list index because the footer always comes last.
     */
    interface CommentActionListener {
        void onDeleteClick(int position, ModelUserComment comment);

        void onChapterClick(ModelUserComment comment);

        void onSourceCommentClick(String commentId);

        void onReplyClick(ModelUserComment comment);

        void onReplyToMeClick(ModelUserComment comment);

        void onItemClick(ModelUserComment comment);
    }

    /**
     * The ordinals double as RecyclerView view type ints, so reordering the constants changes
     * those ints for every use in this adapter.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_COMMENT, ITEM_TYPE_REPLY, ITEM_TYPE_REPLY_TO_ME, ITEM_TYPE_BOTTOM, ITEM_TYPE_LOAD_MORE
    }

    /**
     * BOTTOM selects the bottom marker footer; WAIT_TO_LOAD and LOADING both select the load-more
     * footer, differing only in progress bar and text.
     */
    public enum LOAD_MODE {
        BOTTOM, WAIT_TO_LOAD, LOADING
    }
}
