/*
 * Base adapter for a mixed feed whose rows run in order: banners, headers, popular title, popular
 * items, recommend groups and one footer row. Subclasses supply the counts and create the holders.
 * getItemViewType walks the sections, subtracting each section's size from the position, and
 * onCreateViewHolder maps the resulting ordinal back to a create method. The load mode picks the
 * footer: a load-more row while paging and a bottom row when done. Counts are read from the
 * subclass on every getItemCount call.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class FeaturedAdapterBase  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * RecyclerView receives these types by ordinal, and both onCreateViewHolder and
	 * getItemViewType compare against the same ordinals.
	 */
	public enum ITEM_TYPE {
		ITEM_TYPE_BANNER,
		ITEM_TYPE_HEADER,
		ITEM_TYPE_MOST_POPULAR_TITLE,
		ITEM_TYPE_MOST_POPULAR_CONTENT,
		ITEM_TYPE_RECOMMEND_TITLE,
		ITEM_TYPE_RECOMMEND_CONTENT,
		ITEM_TYPE_BOTTOM,
		ITEM_TYPE_LOAD_MORE
	}

	public enum LOAD_MODE {
		BOTTOM, WAIT_TO_LOAD, LOADING
	}
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Starts at BOTTOM, so a new adapter ends with the bottom row until a paging mode is set.
	 */
	private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;
	protected int topSpacing;
	protected int bottomSpacing;
	protected int headerCount = 0;
	protected int bannerCount = 0;
	protected int popularTitleCount;

	public FeaturedAdapterBase(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		updateSpacing();
	}

	public LOAD_MODE getLoadMode() {
		return loadMode;
	}

	/**
	 * Every mode adds exactly one footer through updateSpacing, so the item count stays the same.
	 * Notifying only the last row is enough to rebind the footer as the other kind.
	 */
	public void setLoadMode(LOAD_MODE loadMode) {
		this.loadMode = loadMode;
		updateSpacing();
		if (getItemCount() > 0) {
			notifyItemChanged(getItemCount() - 1);
		}
	}

	// One footer row: the load-more row while paging, the bottom row once everything is loaded
	protected void updateSpacing() {
		if (loadMode == LOAD_MODE.LOADING || loadMode == LOAD_MODE.WAIT_TO_LOAD) {
			setTopSpacing(1);
			setBottomSpacing(0);
		} else if (loadMode == LOAD_MODE.BOTTOM) {
			setTopSpacing(0);
			setBottomSpacing(1);
		} else {
			setTopSpacing(0);
			setBottomSpacing(0);
		}
	}

	public int getTopSpacing() {
		return topSpacing;
	}

	public void setTopSpacing(int topSpacing) {
		this.topSpacing = topSpacing;
	}

	public int getBottomSpacing() {
		return bottomSpacing;
	}

	public void setBottomSpacing(int bottomSpacing) {
		this.bottomSpacing = bottomSpacing;
	}

	public void setHeaderCount(int headerCount) {
		this.headerCount = headerCount;
	}

	public int getHeaderCount() {
		return headerCount;
	}


	public int getBannerCount() {
		return bannerCount;
	}

	public void setBannerCount(int bannerCount) {
		this.bannerCount = bannerCount;
	}

	public int getPopularTitleCount() {
		return popularTitleCount;
	}

	public void setPopularTitleCount(int count) {
		popularTitleCount = count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
			holder = createHeaderHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_BANNER.ordinal()) {
			holder = createBannerHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal()) {
			holder = createPopularTitleHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal()) {
			holder = createPopularContentHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal()) {
			holder = createRecommendTitleHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal()) {
			holder = createRecommendContentHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
			holder = createLoadMoreHolder(parent);
		} else if (viewType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
			holder = createBottomHolder(parent);
		} else {
			holder = createBottomHolder(parent);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {

		FeaturedAdapterBase.ITEM_TYPE itemType;
		// Example with 1 banner, 0 headers, 1 popular title, 6 popular items and recommend groups
		// of sizes 0 and 4. Position 0 is the banner and 1 the popular title. Positions 2 to 7 are
		// popular items. Position 8 is the second group's title, because the empty first group is
		// skipped. Positions 9 to 12 are its items and 13 is the footer.
		if (getBannerCount() != 0 && position < getBannerCount()) {
			itemType = FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_BANNER;
		} else if (getHeaderCount() != 0 && position < getHeaderCount() + getBannerCount()) {
			itemType = ITEM_TYPE.ITEM_TYPE_HEADER;
		} else {
			// Banner and header counts are taken off the position so the popular section sees
			// positions starting at 0.
			return getPopularItemType(position - getHeaderCount() - getBannerCount());
		}


		return itemType.ordinal();
	}

	protected int getPopularItemType(int position) {
		int popularCount = getPopularCount();
		if (popularCount > 0) {
			if (position < getPopularTitleCount()) {
				return ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal();
			} else if (position < getPopularTitleCount() + popularCount) {
				return ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal();
			}
		}
		// Positions past the popular section are rebased so the first recommend group starts at 0.
		return getRecommendItemType(0, position - popularCount - getPopularTitleCount());
	}

	// Each non-empty recommend group is one title row followed by its items; past the last group comes the footer
	protected int getRecommendItemType(int index, int position) {
		int itemType;
		if (index < getRecommendGroupCount()) {
			int groupSize = getRecommendGroupSize(index);
			if (groupSize > 0) {
				if (position < 1) {
					itemType = ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal();
				} else if (position < 1 + groupSize) {
					itemType = ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal();
				} else {
					// Recurses into the next group with the position moved past this group's title
					// and items. Recursion depth grows with the number of groups.
					itemType = getRecommendItemType(index + 1, position - 1 - groupSize);
				}
			} else {
				// An empty group gets no title row and is skipped without moving the position.
				itemType = getRecommendItemType(index + 1, position);
			}
		} else {
			itemType = loadMode == LOAD_MODE.BOTTOM ? ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() : ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
		}
		return itemType;
	}

	@Override
	public int getItemCount() {

		int recommendCount = getRecommendGroupCount();
		int extraCount = getExtraCount();
		int popularCount = getPopularCount();
		int bannerCount = getBannerCount();
		int headerCount = getHeaderCount();
		int popularTitleCount = getPopularTitleCount();
		int dataCount = headerCount + recommendCount + extraCount + popularCount + bannerCount + popularTitleCount;
		// An adapter with no data shows no rows at all, not even the footer.
		if (dataCount == 0) {
			return 0;
		} else {
			// Adds the single footer row that updateSpacing accounts for.
			return dataCount + getBottomSpacing() + getTopSpacing();
		}
	}

	public abstract int getExtraCount();

	public abstract int getRecommendGroupCount();

	public abstract int getPopularCount();

	/**
	 * Number of item rows in the group at index, not counting its title row. Zero hides the group
	 * entirely.
	 */
	public abstract int getRecommendGroupSize(int index);

	public abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createBannerHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createPopularTitleHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createPopularContentHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createRecommendTitleHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createRecommendContentHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createBottomHolder(ViewGroup parent);

	public abstract RecyclerView.ViewHolder createLoadMoreHolder(ViewGroup parent);
}
