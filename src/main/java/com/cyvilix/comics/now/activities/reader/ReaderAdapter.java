/*
 * Backs one vertical RecyclerView for the comic reader: one row per page image, then a chapter
 * detail row, an optional row of up to three similar titles, a comment title row, one row per
 * comment, and a final "more comments" or empty-comments row. setReader and setSimilarList fill
 * the lists. Every row position is worked out from pages.size(), whether similarList is empty, and
 * comments.size(). User actions leave only through OnReaderActionListener. The caller reports
 * results back through setChapterLiked, setSubscribed, setCommentLiked, addReply and addComment,
 * which update the models and refresh single rows with string payloads.
 */
package com.cyvilix.comics.now.activities.reader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReply;
import com.cyvilix.comics.now.model.reader.ModelReader;
import com.cyvilix.comics.now.model.reader.ModelReaderPage;
import com.cyvilix.comics.now.model.reader.ModelSimilar;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReaderAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; the title,
     * bottom and empty types get plain anonymous holders with no fields.
     */
    public final int TYPE_READER_PAGE = 0;
    public final int TYPE_DETAIL = 1;
    public final int TYPE_SIMILAR = 2;
    public final int TYPE_COMMENT_TITLE = 3;
    public final int TYPE_COMMENT = 4;
    public final int TYPE_COMMENT_BOTTOM = 5;
    public final int TYPE_COMMENT_EMPTY = 6;

    /**
     * pages must be non-empty for any row to exist, since getItemCount returns 0 otherwise.
     */
    private List<ModelReaderPage> pages = new ArrayList<>();
    private List<ModelComment> comments = new ArrayList<>();
    private List<ModelSimilar> similarList = new ArrayList<>();

    /**
     * Error strings of every page load failure since the last setReader, exposed through
     * getFailedUrls; each failure appends an entry, with no de-duplication.
     */
    private List<String> failedUrls = new ArrayList<>();
    // sources reloaded by the user; a repeated failure is reported to the listener
    private List<String> retrySrcs = new ArrayList<>();

    /**
     * Formats comment timestamps as year.month.day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private ModelReader reader;
    /**
     * One animation instance is shared by the chapter and comment praise views; each use clears it
     * first so a repeated tap restarts it.
     */
    private Animation praiseAnimation;
    /**
     * Whether the current manga is subscribed, read from the local database in setReader and
     * afterwards changed only through setSubscribed.
     */
    private boolean subscribed;
    private OnReaderActionListener listener;

    public ReaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    public List<String> getFailedUrls() {
        return failedUrls;
    }

    /**
     * Empties pages and comments but keeps reader and similarList; with no pages getItemCount
     * drops to 0, so all rows disappear until the next setReader.
     */
    public void clear() {
        pages.clear();
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for an empty list or an index outside 0..size-1.
     */
    public ModelReaderPage getPage(int index) {
        if (pages.isEmpty() || index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }

    /**
     * Replaces all chapter content at once: it resets the failure log, copies pages and comments
     * from the model (null lists leave them empty), looks up the subscription by manga id, then
     * refreshes everything. similarList is not touched, so a similar row from an earlier chapter
     * stays.
     */
    public void setReader(ModelReader reader) {
        failedUrls.clear();
        this.reader = reader;
        pages.clear();
        if (reader.getPages() != null) {
            pages.addAll(reader.getPages());
        }
        comments.clear();
        if (reader.getComments() != null) {
            comments.addAll(reader.getComments());
        }
        subscribed = DatabaseManager.getInstance(context).getSubscribeByMangaId(reader.getMangaId()) != null;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored, so this method never removes a similar row once it is
     * shown. The row sits at pages.size()+1, right after the detail row; for example, row 11 with
     * 10 pages. It is announced as inserted only the first time, since that shifts every comment
     * row down by one, and as changed afterwards.
     */
    public void setSimilarList(List<ModelSimilar> similarList) {
        if (similarList == null || similarList.isEmpty()) {
            return;
        }

        boolean emptySimilar = this.similarList.isEmpty();

        this.similarList.clear();
        this.similarList.addAll(similarList);

        if (emptySimilar) {
            notifyItemInserted(pages.size() + 1);
        } else {
            notifyItemChanged(pages.size() + 1);
        }
    }

    /**
     * Prepends a comment so it becomes the first comment row, directly after the title: row 12
     * with 10 pages, or 13 when the similar row is present. Nothing happens before pages are
     * loaded, because there are then no rows at all.
     */
    public void addComment(ModelComment comment) {
        if (pages.isEmpty() || comment == null) {
            return;
        }

        comments.add(0, comment);
        if (similarList.isEmpty()) {
            notifyItemInserted(pages.size() + 2);
        } else {
            notifyItemInserted(pages.size() + 3);
        }
    }

    /**
     * Prepends the whole batch in its given order and announces it as one range starting at the
     * first comment row; for example, 3 comments with 10 pages and no similar row occupy rows 12
     * to 14.
     */
    public void addComments(List<ModelComment> commentList) {
        if (pages.isEmpty() || commentList == null || commentList.isEmpty()) {
            return;
        }

        comments.addAll(0, commentList);

        if (similarList.isEmpty()) {
            notifyItemRangeInserted(pages.size() + 2, commentList.size());
        } else {
            notifyItemRangeInserted(pages.size() + 3, commentList.size());
        }
    }

    /**
     * position is a comment index, as passed to onCommentReplyClick, not an adapter position;
     * indexes past the end are ignored.
     */
    public void addReply(int position, ModelCommentReply reply) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        if (comments.size() > position) {
            if (comments.get(position).getReplyList() == null) {
                comments.get(position).setReplyList(new ArrayList<ModelCommentReply>());
            }
            // The inline preview keeps at most two replies, and a new reply is put in front only
            // while fewer than two are held. The reply count below always grows, and ReplyAdapter
            // receives that count alongside the list.
            if (comments.get(position).getReplyList().size() < 2) {
                comments.get(position).getReplyList().add(0, reply);
            }
            int replyCount = comments.get(position).getReplyCount();
            comments.get(position).setReplyCount(replyCount + 1);

            // Turns the comment index back into an adapter position by adding the rows before the
            // comments, and sends "comment_reply" so only the reply list is rebound.
            notifyItemChanged(pages.size() + position + (similarList.isEmpty() ? 2 : 3), "comment_reply");
        }
    }

    /**
     * The detail row sits at index pages.size(). The count check passes whenever pages is
     * non-empty, since getItemCount is then at least pages.size()+3. The hot count is moved by one
     * in the chosen direction, and "chapter_praise" refreshes the row and replays the praise
     * animation.
     */
    public void setChapterLiked(boolean like) {
        int index = pages.size();
        if (getItemCount() > index && reader != null) {
            reader.setLike(like);
            int hotCount = reader.getHotCount();
            if (like) {
                reader.setHotCount(hotCount + 1);
            } else {
                reader.setHotCount(hotCount - 1);
            }
            notifyItemChanged(index, "chapter_praise");
        }
    }

    /**
     * Same detail-row index and check as setChapterLiked; the "subscribe" payload only updates the
     * selected state of the subscribe icon and text.
     */
    public void setSubscribed(boolean subscribed) {
        int index = pages.size();
        if (getItemCount() > index) {
            this.subscribed = subscribed;
            notifyItemChanged(index, "subscribe");
        }
    }

    /**
     * position is a comment index, as passed to onCommentLikeClick. Liking adds one to the hot
     * count and unliking subtracts one (5 becomes 6 or 4), then "comment_praise" refreshes just
     * that row.
     */
    public void setCommentLiked(int position, boolean like) {
        if (comments.size() > position) {
            comments.get(position).setLike(like);
            int hotCount = comments.get(position).getHotCount();
            if (like) {
                comments.get(position).setHotCount(hotCount + 1);
            } else {
                comments.get(position).setHotCount(hotCount - 1);
            }
            notifyItemChanged(pages.size() + position + (similarList.isEmpty() ? 2 : 3), "comment_praise");
        }
    }

    /**
     * Checks run from the top of the list down. With 10 pages, 2 comments and a similar row (16
     * rows): 0-9 pages, 10 detail, 11 similar, 12 title, 13-14 comments, 15 bottom. With no
     * comments and no similar row (13 rows): 10 detail, 11 title, 12 empty. Any row not matched
     * earlier is a comment.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < pages.size()) {
            return TYPE_READER_PAGE;
        } else if (position == pages.size()) {
            return TYPE_DETAIL;
        } else if (!similarList.isEmpty() && position == pages.size() + 1) {
            return TYPE_SIMILAR;
        } else if ((similarList.isEmpty() && position == pages.size() + 1) ||
                (!similarList.isEmpty() && position == pages.size() + 2)) {
            return TYPE_COMMENT_TITLE;
        } else if (position == getItemCount() - 1) {
            // The final row offers more comments when there are comments, and shows the empty
            // state otherwise.
            if (comments.isEmpty()) {
                return TYPE_COMMENT_EMPTY;
            } else {
                return TYPE_COMMENT_BOTTOM;
            }
        }

        return TYPE_COMMENT;
    }

    /**
     * Inflates one layout per view type; holder stays null only for a type that getItemViewType
     * never returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_READER_PAGE:
                holder = new PageViewHolder(inflater.inflate(R.layout.item_reader, parent, false));
                break;
            case TYPE_DETAIL:
                holder = new DetailViewHolder(inflater.inflate(R.layout.item_reader_detail, parent, false));
                break;
            case TYPE_SIMILAR:
                holder = new SimilarViewHolder(inflater.inflate(R.layout.item_reader_similar, parent, false));
                break;
            case TYPE_COMMENT_TITLE:
                holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_reader_comment_title, parent, false)) {
                };
                break;
            case TYPE_COMMENT:
                holder = new CommentViewHolder(inflater.inflate(R.layout.item_reader_comment, parent, false));
                break;
            case TYPE_COMMENT_BOTTOM:
                holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_reader_comment_bottom, parent, false)) {
                };
                break;
            case TYPE_COMMENT_EMPTY:
                holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_reader_comment_empty, parent, false)) {
                };
                break;
        }
        return holder;
    }

    /**
     * Dispatches on holder class rather than view type. Of the three plain rows, only the last row
     * with comments present gets a click handler, which asks the listener for more comments; the
     * title and empty rows stay inert.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PageViewHolder) {
            bindPage((PageViewHolder) holder, position);
        } else if (holder instanceof DetailViewHolder) {
            bindDetail((DetailViewHolder) holder, position);
        } else if (holder instanceof SimilarViewHolder) {
            bindSimilar((SimilarViewHolder) holder, position);
        } else if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        } else if (position == getItemCount() - 1 && !comments.isEmpty()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreCommentsClick();
                    }
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload string is
        // read, and only the views it names are touched, so images and listeners bound earlier
        // stay in place. An unknown payload, or a holder of another class, changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String type = payloads.get(0).toString();
            if (type.equals("chapter_praise")) {
                if (holder instanceof DetailViewHolder) {
                    ((DetailViewHolder) holder).praiseView.setText(context.getString(R.string.reader_great, reader.getHotCount()));
                    ((DetailViewHolder) holder).praiseIcon.setSelected(reader.isLike());
                    ((DetailViewHolder) holder).praiseView.setSelected(reader.isLike());
                    ((DetailViewHolder) holder).praiseIcon.clearAnimation();
                    ((DetailViewHolder) holder).praiseIcon.startAnimation(praiseAnimation);
                }
            } else if (type.equals("subscribe")) {
                if (holder instanceof DetailViewHolder) {
                    ((DetailViewHolder) holder).subscribeIcon.setSelected(subscribed);
                    ((DetailViewHolder) holder).subscribeView.setSelected(subscribed);
                }
            } else if (type.equals("comment_praise")) {
                if (holder instanceof CommentViewHolder) {
                    // Same comment-index arithmetic as bindComment, removing the rows that come
                    // before the comments.
                    int index = position - pages.size() - (similarList.isEmpty() ? 2 : 3);
                    ModelComment comment = comments.get(index);
                    ((CommentViewHolder) holder).praiseView.setSelected(comment.isLike());
                    ((CommentViewHolder) holder).praiseView.setText(comment.getHotCount() + "");
                    ((CommentViewHolder) holder).praiseView.clearAnimation();
                    ((CommentViewHolder) holder).praiseView.startAnimation(praiseAnimation);
                }
            } else if (type.equals("comment_reply")) {
                if (holder instanceof CommentViewHolder) {
                    int index = position - pages.size() - (similarList.isEmpty() ? 2 : 3);
                    final ModelComment comment = comments.get(index);
                    // Mirrors the reply-list setup in bindComment: an existing ReplyAdapter gets
                    // the new list and count, otherwise a new one is created with its "more" click
                    // wired to onReplyClick.
                    if (comment.getReplyList() != null && !comment.getReplyList().isEmpty()) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        ((CommentViewHolder) holder).replyList.setVisibility(View.VISIBLE);
                        ((CommentViewHolder) holder).replyList.setLayoutManager(layoutManager);
                        if (((CommentViewHolder) holder).replyList.getAdapter() != null
                                && ((CommentViewHolder) holder).replyList.getAdapter() instanceof ReplyAdapter) {
                            ((ReplyAdapter) ((CommentViewHolder) holder).replyList.getAdapter()).updateData(comment.getReplyList(), comment.getReplyCount());
                        } else {
                            ReplyAdapter adapter = new ReplyAdapter(context, comment.getReplyList(), comment.getReplyCount());
                            ((CommentViewHolder) holder).replyList.setAdapter(adapter);
                            adapter.setOnMoreClickListener(new ReplyAdapter.OnMoreClickListener() {
                                @Override
                                public void onMoreClick() {
                                    if (listener != null) {
                                        listener.onReplyClick(comment);
                                    }
                                }
                            });
                        }
                    } else {
                        ((CommentViewHolder) holder).replyList.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stretches the image to the full screen width and scales the height to keep the aspect ratio;
     * on a 1080-pixel-wide screen an 800x1200 page becomes 1080x1620. Zero or negative sizes leave
     * the layout params unchanged.
     */
    private void setImageSize(PageViewHolder holder, int w, int h) {
        if (w > 0 && h > 0) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((float) (screenWidth * h) / w);
            holder.imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds one page image through Fresco. The separator line shows only for reader type 1 and
     * never under the last page.
     */
    private void bindPage(final PageViewHolder holder, final int position) {
        if (this.reader != null && this.reader.getType() == 1 && position < this.pages.size() - 1) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }

        final ModelReaderPage page = pages.get(position);

        // Tapping reload records the source as a user retry and rebinds this row, which builds a
        // new controller and so requests the image again.
        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrySrcs.add(page.getSrc());
                FlurryHelper.logEvent("click_pic_refresh_page_manga_read");
                notifyItemChanged(position);
            }
        });

        // Sizes the row from the page model's width and height before loading, and again from the
        // decoded image in onFinalImage.
        setImageSize(holder, page.getW(), page.getH());
        holder.failedView.setVisibility(View.GONE);
        holder.positionView.setVisibility(View.VISIBLE);
        // The page number, counted from 1, stays visible until the first intermediate or final
        // image arrives.
        holder.positionView.setText((position + 1) + "");

        // With progressive rendering, onIntermediateImageSet can fire several times before
        // onFinalImageSet.
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                onFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                onIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void onIntermediateImage(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                holder.failedView.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.GONE);
            }

            public void onFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                holder.failedView.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.GONE);
                setImageSize(holder, imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.failedView.setVisibility(View.VISIBLE);
                holder.positionView.setVisibility(View.GONE);
                // Every failure is logged. The listener hears only of a failure that follows a
                // user retry of the same source, and the source is removed first so each retry
                // reports at most once.
                failedUrls.add(throwable.toString());
                throwable.printStackTrace();
                if (retrySrcs.contains(page.getSrc())) {
                    retrySrcs.remove(page.getSrc());
                    if (listener != null) {
                        listener.onPageLoadFailed();
                    }
                }
            }
        };
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener);
        // Requests the page source with progressive JPEG rendering and Fresco's small-image disk
        // cache.
        AbstractDraweeController controller = builder.setImageRequest(ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(page.getSrc()))
                .setProgressiveRenderingEnabled(true).setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build()).build();
        holder.imageView.setController(controller);
    }

    /**
     * reader is set here because the detail row exists only when pages is non-empty, and only
     * setReader fills pages. The icon and text of each action share one handler. Like and
     * subscribe pass the opposite of the current state and change nothing locally; the shown state
     * changes only when the caller answers with setChapterLiked or setSubscribed.
     */
    private void bindDetail(final DetailViewHolder holder, int position) {
        holder.authorName.setText(reader.getAuthor().getName());
        holder.praiseView.setText(context.getString(R.string.reader_great, reader.getHotCount()));
        holder.praiseIcon.setSelected(reader.isLike());
        holder.praiseView.setSelected(reader.isLike());
        holder.subscribeIcon.setSelected(subscribed);
        holder.subscribeView.setSelected(subscribed);
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterLikeClick(!reader.isLike());
                }
            }
        });
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterLikeClick(!reader.isLike());
                }
            }
        });
        holder.subscribeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscribeClick(!subscribed);
                }
            }
        });
        holder.subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscribeClick(!subscribed);
                }
            }
        });
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });
        holder.previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreviousClick();
                }
            }
        });
        holder.nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClick();
                }
            }
        });
    }

    /**
     * Fills up to three fixed slots from the start of similarList, ignoring extra entries. Unused
     * slots are made INVISIBLE rather than GONE, which keeps their space so filled slots keep
     * their places.
     */
    private void bindSimilar(SimilarViewHolder holder, int position) {
        if (similarList.size() > 0) {
            final ModelSimilar similar1 = similarList.get(0);
            holder.cover1.setImageURI(similar1.getCover());
            holder.name1.setText(similar1.getName());
            holder.similar1Container.setVisibility(View.VISIBLE);
            holder.similar1Container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSimilarClick(similar1.getMangaId());
                    }
                }
            });
        } else {
            holder.similar1Container.setVisibility(View.INVISIBLE);
        }

        if (similarList.size() > 1) {
            final ModelSimilar similar2 = similarList.get(1);
            holder.cover2.setImageURI(similar2.getCover());
            holder.name2.setText(similar2.getName());
            holder.similar2Container.setVisibility(View.VISIBLE);
            holder.similar2Container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSimilarClick(similar2.getMangaId());
                    }
                }
            });
        } else {
            holder.similar2Container.setVisibility(View.INVISIBLE);
        }

        if (similarList.size() > 2) {
            final ModelSimilar similar3 = similarList.get(2);
            holder.cover3.setImageURI(similar3.getCover());
            holder.name3.setText(similar3.getName());
            holder.similar3Container.setVisibility(View.VISIBLE);
            holder.similar3Container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSimilarClick(similar3.getMangaId());
                    }
                }
            });
        } else {
            holder.similar3Container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callbacks from this row carry the comment index, not the adapter position, which is what
     * setCommentLiked and addReply expect back.
     */
    private void bindComment(final CommentViewHolder holder, int position) {
        // comment rows follow the pages, the detail row, the optional similar row and the comment title
        final int index = position - pages.size() - (similarList.isEmpty() ? 2 : 3);
        final ModelComment comment = comments.get(index);
        holder.avatarView.setImageURI(comment.getUserCover());

        // User type 2 gets the vip icon and the author suffix, and type 3 the operate icon and the
        // edit suffix; any other type hides the icon and adds no suffix.
        int type = comment.getUserType();
        holder.identityIcon.setVisibility(type == 2 || type == 3 ? View.VISIBLE : View.GONE);
        holder.identityIcon.setImageResource(type == 2 ? R.mipmap.icon_vip : R.mipmap.icon_operate);

        String title = "";
        if (type == 2) {
            title = context.getString(R.string.comment_author);
        } else if (type == 3) {
            title = context.getString(R.string.comment_edit);
        }
        // The suffix is coloured gray from the end of the nickname to the end of the text; with no
        // suffix the span is empty.
        Spannable name = new SpannableString(comment.getUserNickName() + title);
        name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_aeae)), comment.getUserNickName().length(), name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        holder.nameView.setText(name);
        // getTimestamp is taken as milliseconds, as new Date(long) expects.
        holder.timeView.setText(dateFormat.format(new Date(comment.getTimestamp())));
        holder.contentView.setText(comment.getContent());
        holder.praiseView.setSelected(comment.isLike());
        holder.praiseView.setText(comment.getHotCount() + "");
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentLikeClick(index, comment.getId(), !comment.isLike());
                }
            }
        });
        // Keeps the nested reply list from taking focus inside the outer list.
        holder.replyList.setFocusable(false);
        holder.replyList.setFocusableInTouchMode(false);
        if (comment.getReplyList() != null && !comment.getReplyList().isEmpty()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.replyList.setVisibility(View.VISIBLE);
            holder.replyList.setLayoutManager(layoutManager);
            // A recycled holder keeps its ReplyAdapter and only receives new data. A new adapter
            // is created on first use, with its "more" click sending this comment to onReplyClick.
            if (holder.replyList.getAdapter() != null
                    && holder.replyList.getAdapter() instanceof ReplyAdapter) {
                ((ReplyAdapter) holder.replyList.getAdapter()).updateData(comment.getReplyList(), comment.getReplyCount());
            } else {
                ReplyAdapter adapter = new ReplyAdapter(context, comment.getReplyList(), comment.getReplyCount());
                holder.replyList.setAdapter(adapter);
                adapter.setOnMoreClickListener(new ReplyAdapter.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        if (listener != null) {
                            listener.onReplyClick(comment);
                        }
                    }
                });
            }
        } else {
            holder.replyList.setVisibility(View.GONE);
        }
        // Tapping the comment text starts a reply, passing the comment index, id and the
        // commenter's nickname.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentReplyClick(index, comment.getId(), comment.getUserNickName());
                }
            }
        });
    }

    /**
     * Counts pages and comments, plus 3 for the detail, title and final rows, plus 1 more when the
     * similar row is present; 10 pages, 2 comments and similar titles give 16. No pages means no
     * rows, even if comments are held.
     */
    @Override
    public int getItemCount() {
        return pages.isEmpty() ? 0 : similarList.isEmpty() ? pages.size() + comments.size() + 3 : pages.size() + comments.size() + 4;
    }

    /**
     * Views of one page row: image, page-number placeholder, failure overlay with its reload
     * button, and separator line.
     */
    class PageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView positionView;
        View failedView;
        TextView reloadView;
        View lineView;

        public PageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_content);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            failedView = itemView.findViewById(R.id.v_failed);
            reloadView = (TextView) itemView.findViewById(R.id.tv_reload);
            lineView = itemView.findViewById(R.id.v_line);
        }
    }

    /**
     * Views of the detail row; praise, subscribe and share each have an icon and a text view that
     * bindDetail wires to the same action.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView praiseView;
        ImageView praiseIcon;
        View subscribeIcon;
        View subscribeView;
        View shareIcon;
        View shareView;
        View previousView;
        View nextView;
        View authorContainer;
        SimpleDraweeView authorAvatar;
        ImageView authorIdentity;
        TextView authorName;

        public DetailViewHolder(View itemView) {
            super(itemView);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
            subscribeIcon = itemView.findViewById(R.id.iv_subscribe);
            subscribeView = itemView.findViewById(R.id.tv_subscribe);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareView = itemView.findViewById(R.id.tv_share);
            previousView = itemView.findViewById(R.id.v_previous);
            nextView = itemView.findViewById(R.id.v_next);
            authorContainer = itemView.findViewById(R.id.v_author);
            authorAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_author);
            authorIdentity = (ImageView) itemView.findViewById(R.id.iv_author_identity);
            authorName = (TextView) itemView.findViewById(R.id.tv_author);
        }
    }

    /**
     * Three fixed slots for similar titles, each with a container, cover and name.
     */
    class SimilarViewHolder extends RecyclerView.ViewHolder {
        View similar1Container;
        View similar2Container;
        View similar3Container;
        SimpleDraweeView cover1;
        SimpleDraweeView cover2;
        SimpleDraweeView cover3;
        TextView name1;
        TextView name2;
        TextView name3;

        public SimilarViewHolder(View itemView) {
            super(itemView);
            similar1Container = itemView.findViewById(R.id.v_similar1);
            similar2Container = itemView.findViewById(R.id.v_similar2);
            similar3Container = itemView.findViewById(R.id.v_similar3);
            cover1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover1);
            cover2 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover2);
            cover3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover3);
            name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            name2 = (TextView) itemView.findViewById(R.id.tv_name2);
            name3 = (TextView) itemView.findViewById(R.id.tv_name3);
        }
    }

    /**
     * Views of one comment row, including the nested RecyclerView that shows reply previews.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        ImageView identityIcon;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        RecyclerView replyList;
        TextView praiseView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            identityIcon = (ImageView) itemView.findViewById(R.id.iv_user_identity);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
            replyList = (RecyclerView) itemView.findViewById(R.id.rv_reply);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
        }
    }

    /**
     * The listener may stay null; every callback site checks for null, so taps are then ignored.
     */
    public void setListener(OnReaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every user action from the reader list; comment callbacks get comment indexes,
     * which the caller passes back to setCommentLiked and addReply.
     */
    interface OnReaderActionListener {
        void onChapterLikeClick(boolean like);

        void onSubscribeClick(boolean subscribe);

        void onShareClick();

        void onPreviousClick();

        void onNextClick();

        /**
         * Called only when a page the user reloaded fails again.
         */
        void onPageLoadFailed();

        void onSimilarClick(String mangaId);

        /**
         * like is the requested new state, the opposite of the comment's current one.
         */
        void onCommentLikeClick(int position, String commentId, boolean like);

        void onCommentReplyClick(int position, String commentId, String nickname);

        void onReplyClick(ModelComment comment);

        void onMoreCommentsClick();
    }
}
