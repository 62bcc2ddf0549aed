/*
 * Backs the featured list: a banner carousel, a rank header, a most-popular title with its items,
 * then recommend groups, each a title row followed by its items. setData replaces all data and
 * appendRecommends adds groups at the end; both keep the section sizes that the overridden getters
 * report to FeaturedAdapterBase. onBindViewHolder routes each holder by its class to a bind
 * method, which turns the adapter position into a list index by subtracting the rows of every
 * section above it. Every tap goes to the single FeaturedListener, which is read when the tap
 * happens. The needsRebind flag links updateSections to the banner bind, which rebuilds its pager
 * once and then clears the flag.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.featured.ModelFeaturedBanner;
import com.cyvilix.comics.now.model.featured.ModelFeaturedMostPopular;
import com.cyvilix.comics.now.model.featured.ModelFeaturedRecommend;
import com.cyvilix.comics.now.model.featured.ModelFeaturedRecommendItem;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.view.discrete.CoverAdapter;
import com.cyvilix.comics.now.view.discrete.DiscreteScrollView;
import com.cyvilix.comics.now.view.discrete.ItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAdapter extends FeaturedAdapterBase {

    /**
     * These are the adapter's own lists: setData clears them and refills them by addAll, so later
     * changes to the caller's list objects do not reach the adapter.
     */
    private List<ModelFeaturedBanner> banners = new ArrayList<>();
    private List<ModelFeaturedMostPopular> mostPopular = new ArrayList<>();
    private List<ModelFeaturedRecommend> recommends = new ArrayList<>();
    private FeaturedListener listener;
    /**
     * Total items across all recommend groups, with title rows left out. setData resets it,
     * appendRecommends raises it and getExtraCount reports it.
     */
    private int recommendItemCount = 0;
    /**
     * Set by bindRankHeader. The header's click handler reads this field at tap time, so it
     * reports the value from the most recent bind.
     */
    private boolean rankFemale;
    /**
     * Set by updateSections so that the next banner bind builds a fresh pager adapter and
     * indicator dots. bindBanner clears it afterwards.
     */
    private boolean needsRebind = false;

    public FeaturedAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the whole data set.
     *
     * @param banners Featured banners.
     * @param mostPopular Most popular list.
     * @param recommends Category and its corresponded recommends.
     */
    public void setData(List<ModelFeaturedBanner> banners, List<ModelFeaturedMostPopular> mostPopular, List<ModelFeaturedRecommend> recommends) {
        // Clear the lists and reset the counter first, so the new totals are not added on top of
        // the old ones.
        this.banners.clear();
        this.mostPopular.clear();
        this.recommends.clear();
        this.recommendItemCount = 0;

        this.banners.addAll(banners);
        this.mostPopular.addAll(mostPopular);
        this.recommends.addAll(recommends);

        // Counts items only. Title rows come one per group and are covered by
        // getRecommendGroupCount.
        for (ModelFeaturedRecommend recommend : recommends) {
            recommendItemCount += recommend.getList().size();
        }

        // Runs after the lists are filled, because it derives the section counts from their sizes.
        updateSections();
    }

    /**
     * Append another requested recommend list.
     * @param recommends List of category and its corresponded recommends.
     */
    public void appendRecommends(List<ModelFeaturedRecommend> recommends) {
        // Read before recommends and recommendItemCount grow, so it reflects the rows as they were
        // before this append. The new rows go in above the footer, the last row; a list with no
        // rows has no footer yet and gains it with them.
        int oldCount = getItemCount();
        int startPos = Math.max(oldCount - 1, 0);
        this.recommends.addAll(recommends);

        // Rows added: each group brings one title row plus its items. For example, groups of 4 and
        // 6 items give 5 + 7 = 12 rows.
        int countInc = 0;
        for (ModelFeaturedRecommend r : recommends) {
            recommendItemCount += r.getList().size();
            countInc += r.getList().size() + 1;
        }

        // With oldCount 20, those 12 rows are inserted at 19, just above the footer. With oldCount
        // 0, the range grows to 13 to take in the new footer. Section counts are not recomputed
        // here, so an append never adds banner or popular rows.
        notifyItemRangeInserted(startPos, oldCount == 0 && countInc > 0 ? countInc + 1 : countInc);
    }

    /**
     * The banner and rank header rows appear together, and only when at least one banner exists.
     * The popular title appears only when there are popular items. The method ends with a full
     * refresh rather than ranged notifications.
     */
    public void updateSections() {
        if (banners.size() > 0) {
            setBannerCount(1);
            setHeaderCount(1);
        } else {
            setBannerCount(0);
            setHeaderCount(0);
        }
        if (mostPopular.size() > 0) {
            setPopularTitleCount(1);
        } else {
            setPopularTitleCount(0);
        }
        // Set before the refresh so that the banner row, when rebound, replaces its pager adapter
        // instead of keeping the old one.
        needsRebind = true;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createBannerHolder(ViewGroup parent) {
        // The banner holder takes the context to size its pager from the screen width.
        return new BannerHolder(context, inflater.inflate(R.layout.item_featured_banner, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new RankHeaderHolder(inflater.inflate(R.layout.item_featured_header, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createBottomHolder(ViewGroup parent) {
        return new FeedbackHolder(inflater.inflate(R.layout.item_featured_bottom, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createLoadMoreHolder(ViewGroup parent) {
        return new LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createPopularTitleHolder(ViewGroup parent) {
        return new MostPopularTitleHolder(inflater.inflate(R.layout.item_featured_most_popular_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createPopularContentHolder(ViewGroup parent) {
        return new MostPopularHolder(inflater.inflate(R.layout.item_featured_most_popular_content, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendTitleHolder(ViewGroup parent) {
        return new RecommendTitleHolder(inflater.inflate(R.layout.item_featured_recommend_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendContentHolder(ViewGroup parent) {
        return new RecommendItemHolder(inflater.inflate(R.layout.item_featured_recommend_content, parent, false));
    }

    @Override
    public int getPopularCount() {
        return mostPopular.size();
    }

    @Override
    public int getRecommendGroupCount() {
        return recommends.size();
    }

    @Override
    public int getRecommendGroupSize(int group) {
        // Returns a group's item count, not counting its title row. An index outside the list
        // throws IndexOutOfBoundsException.
        return recommends.get(group).getList().size();
    }

    @Override
    public int getExtraCount() {
        return recommendItemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by position. A MostPopularTitleHolder matches no
        // branch and stays as inflated. The load-more row shows the spinner and the loading text
        // only while the base load mode is LOADING.
        if (holder instanceof BannerHolder)
            bindBanner((BannerHolder) holder);
        else if (holder instanceof RankHeaderHolder)
            bindRankHeader((RankHeaderHolder) holder);
        else if (holder instanceof RecommendTitleHolder)
            bindRecommendTitle((RecommendTitleHolder) holder, position);
        else if (holder instanceof MostPopularHolder)
            bindMostPopularItem((MostPopularHolder) holder, position);
        else if (holder instanceof RecommendItemHolder)
            bindRecommendItem((RecommendItemHolder) holder, position);
        else if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).progressBar.setVisibility(getLoadMode() == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            ((LoadMoreHolder) holder).loadingText.setText(getLoadMode() == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        } else if (holder instanceof FeedbackHolder) {
            ((FeedbackHolder) holder).feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new handler is attached on every bind. It reads listener at tap time, so a
                    // later setListener still takes effect.
                    if (listener != null) listener.onFeedbackClick();
                }
            });
        }
    }

    /**
     * Resolves an adapter position to one item of one recommend group, then binds the cover,
     * texts, click handler and column margins.
     */
    private void bindRecommendItem(RecommendItemHolder holder, int position) {
        // Defaults for a position past every group: item stays null and the holder is left as it
        // was.
        int type = 1;
        ModelFeaturedRecommendItem item = null;
        // Removes the rows above the recommend section. For example, one row each for banner,
        // header and popular title plus 4 popular items give an offset of 7.
        int recoPosition = position - getHeaderCount() - getBannerCount() - getPopularTitleCount() - getPopularCount();

        // Each group takes one title row followed by its items.
        for (int i = 0; i < getRecommendGroupCount(); i++) {
            // Within its block, a group's row 0 is its title and rows 1 to size are its items, so
            // subtracting one gives the item index. With group sizes 3 and 6, offset row 5 first
            // drops group 0's 4 rows, leaving 1, and binds item 0 of group 1.
            if (recoPosition < getRecommendGroupSize(i) + 1) {
                recoPosition--;
                type = recommends.get(i).getType();
                item = recommends.get(i).getList().get(recoPosition);
                break;
            } else {
                recoPosition = recoPosition - recommends.get(i).getList().size() - 1;
            }
        }

        if (null != item) {
            // A null cover is passed on as an empty string.
            holder.coverImage.setImageURI(item.getCover() == null ? "" : item.getCover());
            holder.title.setText(item.getTitle());
            holder.authorName.setText(item.getName());
            // An empty hot count is hidden. For any type other than 2, the branch below hides it
            // whatever its value.
            if (TextUtils.isEmpty(item.getHotCount())) {
                holder.hotCount.setVisibility(View.GONE);
            } else {
                holder.hotCount.setVisibility(View.VISIBLE);
                holder.hotCount.setText(item.getHotCount());
            }

            // Final copies for the anonymous handler. A tap reports the group's type together with
            // the item.
            final int finalType = type;
            final ModelFeaturedRecommendItem finalItem = item;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRecommendItemClick(finalType, finalItem);
                }
            });
            // New layout params on each bind set the side margins by column. recoPosition now
            // holds the item's index within its group, so the columns restart with each group.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // Type 2 groups use portrait covers in three columns. Indices 0, 3 and 6 get only a 1
            // dp right margin, indices 2, 5 and 8 only a left one, and the middle column gets
            // both.
            if (type == 2) {
                holder.coverImage.setAspectRatio(.75f);
                if (recoPosition % 3 == 0) {
                    params.leftMargin = 0;
                    params.rightMargin = CommUtils.dpToPx(context, 1.0f);
                } else if (recoPosition % 3 == 2) {
                    params.leftMargin = CommUtils.dpToPx(context, 1.0f);
                    params.rightMargin = 0;
                } else {
                    params.leftMargin = CommUtils.dpToPx(context, 1.0f);
                    params.rightMargin = CommUtils.dpToPx(context, 1.0f);
                }
            } else {
                // Any other type uses wide covers in two columns: even indices get a 1 dp right
                // margin and odd ones a left margin.
                holder.coverImage.setAspectRatio(1.8f);
                holder.hotCount.setVisibility(View.GONE);
                if (recoPosition % 2 == 0) {
                    params.leftMargin = 0;
                    params.rightMargin = CommUtils.dpToPx(context, 1.0f);
                } else {
                    params.leftMargin = CommUtils.dpToPx(context, 1.0f);
                    params.rightMargin = 0;
                }
            }
            holder.itemView.setLayoutParams(params);
        }
    }

    /**
     * Binds one popular item, taking its index after the banner, header and popular title rows.
     */
    private void bindMostPopularItem(MostPopularHolder holder, int position) {
        final int index = getMostPopularIndex(position);
        final ModelFeaturedMostPopular item = mostPopular.get(index);
        holder.coverImage.setImageURI(item.getCover() == null ? "" : item.getCover());
        holder.nameText.setText(item.getName());
        holder.titleText.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reports the index within the popular list, not the adapter position.
                if (listener != null) listener.onMostPopularClick(index, item);
            }
        });
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Even indices take a right margin and odd ones a left margin, giving two columns with 1
        // dp gaps.
        if (getMostPopularIndex(position) % 2 == 0) {
            params.leftMargin = 0;
            params.rightMargin = CommUtils.dpToPx(context, 1.0f);
        } else {
            params.leftMargin = CommUtils.dpToPx(context, 1.0f);
            params.rightMargin = 0;
        }
        holder.itemView.setLayoutParams(params);
    }

    /**
     * For example, with one row each for header, banner and popular title, position 3 is index 0.
     */
    private int getMostPopularIndex(int position) {
        return position - getHeaderCount() - getBannerCount() - getPopularTitleCount();
    }

    /**
     * A title row's position resolves to its group through getRecommendGroupIndex. The group
     * supplies the name and the icon type.
     */
    private void bindRecommendTitle(RecommendTitleHolder holder, int position) {
        int groupIndex = getRecommendGroupIndex(position);
        holder.sectionTitle.setText(recommends.get(groupIndex).getName());
        int iconRes;
        switch (recommends.get(groupIndex).getIconType()) {
            case 1:
                iconRes = R.mipmap.ic_badge;
                break;
            case 2:
                iconRes = R.mipmap.ic_fire;
                break;
            case 3:
                iconRes = R.mipmap.ic_notice;
                break;
            case 4:
                iconRes = R.mipmap.ic_star;
                break;
            // Icon types outside 1 to 4 fall back to the fire icon, the same one type 2 uses.
            default:
                iconRes = R.mipmap.ic_fire;
                break;
        }
        // The icon goes to the left of the title; the zeros leave the other three sides empty.
        holder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /**
     * Walks the same blocks as bindRecommendItem, each one title row plus its items, and returns
     * the block holding the position. Positions past the last group, such as load-more or footer
     * rows, fall through to 0.
     */
    public int getRecommendGroupIndex(int position) {
        int recoPosition = position - getHeaderCount() - getBannerCount() - getPopularTitleCount() - getPopularCount();
        for (int i = 0; i < getRecommendGroupCount(); i++) {
            if (recoPosition < getRecommendGroupSize(i) + 1) {
                return i;
            } else {
                recoPosition = recoPosition - getRecommendGroupSize(i) - 1;
            }
        }
        return 0;
    }

    // Span size of a recommend row: 3 for groups of type 1, otherwise 2.
    public int getRecommendSpanSize(int position) {
        // Positions outside the groups already map to 0, so the range check only matters when
        // there are no groups, which gives 3. The spans match bindRecommendItem: type 1 gets span
        // 3 with two-column margins, and other types get span 2, with three-column margins only
        // for type 2.
        int groupIndex = getRecommendGroupIndex(position);
        if (groupIndex >= 0 && groupIndex < recommends.size())
            return recommends.get(groupIndex).getType() == 1 ? 3 : 2;
        else
            return 3;
    }

    private void bindRankHeader(RankHeaderHolder holder) {
        // The gender is read from prefs at bind time, so a change appears only when the header row
        // rebinds. The value 2 selects the female look, and a tap reports the gender shown.
        rankFemale = AppPrefs.getGender(context) == 2;
        holder.genderBackground.setBackgroundResource(rankFemale ? R.drawable.bg_ranking_female : R.drawable.bg_ranking_male);
        holder.genderText.setText(rankFemale ? R.string.featured_rank_female : R.string.featured_rank_male);

        // These handlers are reattached on every bind. Each checks listener at tap time, so taps
        // made before setListener are dropped.
        holder.genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onGenderClick(rankFemale);
            }
        });
        holder.rankUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRankUpClick();
            }
        });
        holder.categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCategoryClick();
            }
        });
    }

    /**
     * The listener may be set before or after binding, since every click handler reads this field
     * when tapped. Null silences every callback.
     */
    public void setListener(FeaturedListener listener) {
        this.listener = listener;
    }

    /**
     * Footer row. Its click handler is attached in onBindViewHolder, not here.
     */
    public class FeedbackHolder extends RecyclerView.ViewHolder {
        private View feedbackView;

        FeedbackHolder(View itemView) {
            super(itemView);
            feedbackView = itemView.findViewById(R.id.ll_feedback);
        }
    }

    /**
     * Load-more row. Its spinner and text are switched in onBindViewHolder from the base class's
     * load mode.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;
        private ProgressBar progressBar;

        LoadMoreHolder(View itemView) {
            super(itemView);
            loadingText = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.pg_progress);
        }
    }

    /**
     * Views for one recommend item. Margins and the cover aspect ratio are set on each bind,
     * because a recycled holder can move between group types.
     */
    public class RecommendItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;
        private TextView authorName;
        private TextView title;
        private TextView hotCount;

        RecommendItemHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            authorName = itemView.findViewById(R.id.tv_manga_name);
            title = itemView.findViewById(R.id.tv_author);
            hotCount = itemView.findViewById(R.id.tv_hot_count);
        }
    }

    public class RecommendTitleHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;

        RecommendTitleHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.tv_recommend_title);
        }
    }

    /**
     * Title row for the popular section. Its layout is static and nothing is bound to it.
     */
    public class MostPopularTitleHolder extends RecyclerView.ViewHolder {

        MostPopularTitleHolder(View itemView) {
            super(itemView);
        }
    }

    public class MostPopularHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView coverImage;
        private TextView titleText;
        private TextView nameText;

        MostPopularHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Rank header row holding the gender toggle and the rank-up and category entries, all wired in
     * bindRankHeader.
     */
    public class RankHeaderHolder extends RecyclerView.ViewHolder {
        private View genderView;
        private TextView genderText;
        private View genderBackground;
        private View rankUpView;
        private View categoryView;

        RankHeaderHolder(View itemView) {
            super(itemView);
            genderView = itemView.findViewById(R.id.v_rank_gender);
            genderBackground = itemView.findViewById(R.id.iv_gender_bg);
            genderText = itemView.findViewById(R.id.tv_rank_gender);
            rankUpView = itemView.findViewById(R.id.v_rank_up_20);
            categoryView = itemView.findViewById(R.id.v_rank_category);
        }
    }

    /**
     * Banner row: a DiscreteScrollView pager with a row of indicator dots that a scroll listener
     * keeps in step.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {

        private DiscreteScrollView bannerPager;
        private LinearLayout indicatorLayout;

        BannerHolder(Context context, View itemView) {
            super(itemView);
            bannerPager = itemView.findViewById(R.id.dsv_banner);
            // Each move between items takes 200 ms.
            bannerPager.setItemTransitionTimeMillis(200);
            indicatorLayout = itemView.findViewById(R.id.ll_indicator);

            setupBannerSize(context);
            attachScrollListener();
        }

        private void setupBannerSize(Context context) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // The height is two thirds of the screen width: a 1080 px wide screen gives a 720 px
            // tall pager.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width / 1.5f));
            bannerPager.setLayoutParams(params);
        }

        private void attachScrollListener() {
            bannerPager.addScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                // On each scroll step, reads the real position from the wrapping CoverAdapter and
                // moves the highlighted dot there. The cast relies on bindBanner having set a
                // CoverAdapter.
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.Adapter adapter = bannerPager.getAdapter();
                    if (adapter != null) {
                        int position = ((CoverAdapter) adapter).getRealPosition();
                        highlightIndicator(position);
                    }
                }
            });
        }

        /**
         * At most one dot gets the selected background. A position with no matching child leaves
         * every dot normal.
         */
        private void highlightIndicator(int position) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                if (i == position) {
                    indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_corners_dot_selected);
                } else
                    indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_corners_dot_normal);
            }
        }

        /**
         * Moves one banner forward and wraps from the last back to the first. With 3 banners at
         * real position 2, it scrolls to the pager position that getPositionFor returns for 0.
         */
        public void scrollToNext() {
            RecyclerView.Adapter adapter = bannerPager.getAdapter();
            if (adapter != null) {
                int totalSize = ((CoverAdapter) adapter).getRealCount();
                int currentPosition = ((CoverAdapter) adapter).getRealPosition();
                if (currentPosition < totalSize - 1)
                    bannerPager.smoothScrollToPosition(((CoverAdapter) adapter).getPositionFor(currentPosition + 1));
                else
                    bannerPager.smoothScrollToPosition(((CoverAdapter) adapter).getPositionFor(0));
            }
        }

        /**
         * Returns -1 when the pager has no adapter; updateBannerIndicator then adds no dots.
         */
        public int getCurrentPosition() {
            RecyclerView.Adapter adapter = bannerPager.getAdapter();
            return adapter == null ? -1 : ((CoverAdapter) adapter).getRealPosition();
        }
    }

    /**
     * Receives every tap the adapter handles. Each callback fires only while a listener is set.
     */
    public interface FeaturedListener {
        void onBannerClick(int position, ModelFeaturedBanner item);
        void onMostPopularClick(int position, ModelFeaturedMostPopular item);
        void onRecommendItemClick(int type, ModelFeaturedRecommendItem item);
        void onGenderClick(boolean isFemale);
        void onRankUpClick();
        void onCategoryClick();
        void onFeedbackClick();
    }

    /**
     * Rebuilds the pager when it has no adapter or the data was replaced. Otherwise it refreshes
     * the pager and steps one banner forward, so each rebind of an unchanged banner row advances
     * the carousel.
     */
    private void bindBanner(BannerHolder holder) {
        RecyclerView.Adapter existedAdapter = holder.bannerPager.getAdapter();
        if (existedAdapter == null || needsRebind) {
            BannerAdapter adapter = new BannerAdapter(banners);
            adapter.setBannerClickListener(new BannerAdapter.BannerClickListener() {
                @Override
                public void onBannerClick(int position, ModelFeaturedBanner item) {
                    if (listener != null) listener.onBannerClick(position, item);
                }
            });
            // CoverAdapter wraps the banner adapter. The scroll listener, scrollToNext and
            // getCurrentPosition read its real position and count through a cast.
            holder.bannerPager.setAdapter(CoverAdapter.wrap(adapter));
            holder.bannerPager.setItemTransformer(new ItemTransformer.Builder()
                    .setScale(1f)
                    .build());
        } else {
            existedAdapter.notifyDataSetChanged();
            holder.scrollToNext();
        }
        // Must run before needsRebind is cleared, because it reads the flag to decide whether to
        // rebuild the dots.
        updateBannerIndicator(context, holder);
        // Cleared once used, so later banner binds reuse the pager and dots until updateSections
        // sets it again.
        needsRebind = false;
    }

    /**
     * Rebuilds the dots only after a data replacement or when none exist yet. Otherwise it keeps
     * them and leaves the highlighting to the scroll listener.
     */
    private void updateBannerIndicator(Context context, BannerHolder holder) {
        if (needsRebind || holder.indicatorLayout.getChildCount() == 0 || needsRebind) {
            holder.indicatorLayout.removeAllViews();
            int count = banners.size();
            // With no pager adapter the position is -1 and the row stays empty.
            int position = holder.getCurrentPosition();
            if (position != -1) {
                for (int i = 0; i < count; i++) {
                    View view = new View(context);
                    // The dot at the pager's current real position starts out selected.
                    if (i == position)
                        view.setBackgroundResource(R.drawable.bg_corners_dot_selected);
                    else
                        view.setBackgroundResource(R.drawable.bg_corners_dot_normal);
                    // Dots are 6 dp squares spaced 6 dp apart; the first one has no left margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtils.dpToPx(context, 6.0f), CommUtils.dpToPx(context, 6.0f));
                    if (i != 0) params.leftMargin = CommUtils.dpToPx(context, 6.0f);
                    holder.indicatorLayout.addView(view, params);
                }
            }
        }
    }
}
