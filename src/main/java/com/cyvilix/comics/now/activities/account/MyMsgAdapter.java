/*
 * Feeds a RecyclerView with a list of messages plus one trailing footer row. Each message maps to
 * a title row (message type 1), a picture row or a text row, chosen by the content type of its
 * detail. The footer shows an empty placeholder, an end-of-list row or a load-more row, depending
 * on the messages and on loadMode. setMessages replaces the list and reveals the footer,
 * appendMessages adds a page, and setLoadMode rebinds only the last row. Clicks on picture and
 * text rows are forwarded with their detail to an optional listener.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.account.ModelMsg;
import com.cyvilix.comics.now.model.account.ModelMsgDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件(消息页)
 */
public class MyMsgAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private OnDetailClickListener listener;

    /**
     * Starts true, so no row shows, not even the empty placeholder, until the first setMessages.
     * After that it is never set back to true.
     */
    private boolean footerHidden;
    private LOAD_MODE loadMode;

    /**
     * Lists from callers are copied into this one, so later changes to those lists do not reach
     * the adapter.
     */
    private List<ModelMsg> messages;

    public MyMsgAdapter(Context context) {
        this.messages = new ArrayList<>();
        this.loadMode = LOAD_MODE.BOTTOM;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.footerHidden = true;
    }

    /**
     * A null list is treated as empty. Since the footer is now counted, an empty list yields
     * exactly one row, the empty placeholder.
     */
    public void setMessages(List<ModelMsg> messages) {
        this.messages.clear();
        if (messages != null) this.messages.addAll(messages);
        this.footerHidden = false;
        notifyDataSetChanged();
    }

    /**
     * The inserted range starts after the last message, before the footer row. Unlike setMessages,
     * a null list throws here.
     */
    public void appendMessages(List<ModelMsg> messages) {
        // The count is captured before adding. With 10 messages and 5 new ones, rows 10 through 14
        // are reported as inserted and the footer moves to 15.
        int itemCount = this.messages.size();
        this.messages.addAll(messages);
        notifyItemRangeInserted(itemCount, messages.size());
    }

    /**
     * Returns the detail of the last entry, whatever its type, or null when no messages are
     * loaded.
     */
    public ModelMsgDetail getLastDetail() {
        return this.messages.isEmpty() ? null : this.messages.get(messages.size() - 1).getDetail();
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Only the last row is rebound, because that is where the footer sits when it is shown.
     */
    public void setLoadMode(LOAD_MODE mode) {
        this.loadMode = mode;
        if (getItemCount() > 0) notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Ordinals serve as view-type ids, so getItemViewType and onCreateViewHolder stay consistent
     * as long as both go through this enum.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TITLE, ITEM_TYPE_TEXT, ITEM_TYPE_PIC, ITEM_TYPE_BOTTOM, ITEM_TYPE_LOAD_MORE, ITEM_TYPE_EMPTY
    }

    public enum LOAD_MODE {
        BOTTOM, WAIT_TO_LOAD, LOADING
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. For example, with 3 messages and the footer shown,
        // position 3 is the footer and positions 0 to 2 are messages.
        if (position == getItemCount() - 1) {
            if (messages.isEmpty()) {
                return ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal();
            } else if (getLoadMode() == LOAD_MODE.BOTTOM) {
                return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
            }
        } else {
            // A message of type 1 shows only its date as a title row. Other messages choose a
            // picture row when their detail content type is 1, and a text row otherwise.
            if (messages.get(position).getType() == 1) {
                return ITEM_TYPE.ITEM_TYPE_TITLE.ordinal();
            } else {
                if (messages.get(position).getDetail().getContent().getType() == 1) {
                    return ITEM_TYPE.ITEM_TYPE_PIC.ordinal();
                } else {
                    return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE.ITEM_TYPE_TITLE.ordinal()) {
            return new TitleViewHolder(inflater.inflate(R.layout.item_msg_title, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_PIC.ordinal()) {
            return new PicViewHolder(inflater.inflate(R.layout.item_msg_pic, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal()) {
            return new TextViewHolder(inflater.inflate(R.layout.item_msg_text, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            return new BottomViewHolder(inflater.inflate(R.layout.item_bottom, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal()) {
            // The empty placeholder needs no data, so an anonymous holder with no fields is
            // enough. It is left unbound in onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_my_message_empty, parent, false)) {
            };
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by view type. The empty and bottom holders
        // match no branch and keep their inflated layout.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText(messages.get(position).getDate());
        } else if (holder instanceof PicViewHolder) {
            bindPicHolder((PicViewHolder) holder, position);
        } else if (holder instanceof TextViewHolder) {
            bindTextHolder((TextViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).loadMoreProgress.setVisibility(loadMode == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            ((LoadMoreViewHolder) holder).loadMoreText.setText(loadMode == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        }
    }

    private void bindPicHolder(final PicViewHolder holder, int position) {
        final ModelMsgDetail detail = messages.get(position).getDetail();
        holder.iconView.setImageURI(detail.getTitle().getIcon());
        holder.titleView.setText(detail.getTitle().getContent());

        // The view-count label shows only for action types 1 through 6. A missing action, or any
        // other type, hides it.
        if (detail.getAction() != null && detail.getAction().getType() > 0 && detail.getAction().getType() < 7) {
            holder.viewCountView.setVisibility(View.VISIBLE);
        } else {
            holder.viewCountView.setVisibility(View.GONE);
        }

        // The divider shows when the next entry is another message. It is hidden before a date
        // title and at the end of the list, so the last item of each group has no line.
        if (position + 1 < messages.size() && messages.get(position + 1).getType() != 1) {
            holder.splitLine.setVisibility(View.VISIBLE);
        } else {
            holder.splitLine.setVisibility(View.GONE);
        }

        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo != null) {
                    // keep the image's aspect ratio at the view's measured width
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.picView.getLayoutParams();
                    // For example, a 600x400 image in a view measured 300 wide gets a height of
                    // 400*300/600 = 200. The product is computed in int before the float cast.
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    params.width = holder.picView.getMeasuredWidth();
                    params.height = (int) ((float) (height * params.width) / (float) width);
                    holder.picView.setLayoutParams(params);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        // Progressive rendering lets the picture appear at rising quality while it downloads. The
        // listener above resizes the view once the final image is set.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(detail.getContent().getVal())).setProgressiveRenderingEnabled(true).build())
                .build();

        holder.picView.setController(controller);

        // A new click listener is set on every bind, so a recycled view reports the detail of its
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onDetailClick(detail);
            }
        });
    }

    private void bindTextHolder(TextViewHolder holder, int position) {
        final ModelMsgDetail detail = messages.get(position).getDetail();
        holder.iconView.setImageURI(detail.getTitle().getIcon());
        holder.titleView.setText(detail.getTitle().getContent());

        if (position + 1 < messages.size() && messages.get(position + 1).getType() != 1) {
            holder.splitLine.setVisibility(View.VISIBLE);
        } else {
            holder.splitLine.setVisibility(View.GONE);
        }

        holder.contentView.setText(detail.getContent().getVal());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onDetailClick(detail);
            }
        });
    }

    /**
     * 加载更多布局时，将其隐藏
     */
    @Override
    public int getItemCount() {
        // One row is added for the footer once setMessages has run.
        if (footerHidden) {
            return messages.size();
        } else {
            return messages.size() + 1;
        }
    }

    /**
     * 第一种类型，展示消息标题
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    /**
     * 第五种类型，展示点击加载更多
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView loadMoreText;
        private ProgressBar loadMoreProgress;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.tv_name);
            loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.pg_progress);
        }
    }

    /**
     * 第四种类型，显示底部提示信息
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {

        BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    interface OnDetailClickListener {
        void onDetailClick(ModelMsgDetail detail);
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView contentView;
        private View splitLine;

        public TextViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            splitLine = itemView.findViewById(R.id.v_spilt_line);
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView iconView;
        private TextView titleView;
        private SimpleDraweeView picView;
        private TextView viewCountView;
        private View splitLine;

        public PicViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            picView = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            viewCountView = (TextView) itemView.findViewById(R.id.tv_view);
            splitLine = itemView.findViewById(R.id.v_spilt_line);
        }
    }

    /**
     * Passing null stops click forwarding, because each click checks for a listener first.
     */
    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.listener = listener;
    }
}
