/*
 * Shows featured banners in a RecyclerView, one cover image per row. The constructor copies the
 * given items into the adapter's own list, so later changes to the caller's list are not seen.
 * Each bound row forwards taps to the listener set with setBannerClickListener, if one is set.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.featured.ModelFeaturedBanner;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter {

	private List<ModelFeaturedBanner> banners = new ArrayList<>();
	private BannerClickListener clickListener;

	public BannerAdapter(List<ModelFeaturedBanner> data) {
		banners.clear();
		banners.addAll(data);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createBannerHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every row is a banner, so the cast holds for holders this adapter created.
		bindBanner((BannerViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return banners.size();
	}

	public BannerViewHolder createBannerHolder(ViewGroup parent, int type) {
		// Inflated with attachToRoot false so the RecyclerView can add the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
		return new BannerViewHolder(view);
	}

	public void setBannerClickListener(BannerClickListener listener) {
		clickListener = listener;
	}


	/**
	 * The click listener is rebuilt on each bind and captures this bind's position and banner.
	 * clickListener is read at click time, so a listener set after binding is still used.
	 */
	public void bindBanner(BannerViewHolder holder, final int position) {
		final ModelFeaturedBanner banner = banners.get(position);
		holder.coverView.setImageURI(banner.getCover());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onBannerClick(position, banner);
				}
			}
		});
	}


	static class BannerViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView coverView;
		private LinearLayout bannerContainer;

		public BannerViewHolder(View itemView) {
			super(itemView);
			coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
			bannerContainer = (LinearLayout) itemView.findViewById(R.id.ll_banner_item);
		}
	}


	public interface BannerClickListener {
		void onBannerClick(int position, ModelFeaturedBanner banner);
	}
}
