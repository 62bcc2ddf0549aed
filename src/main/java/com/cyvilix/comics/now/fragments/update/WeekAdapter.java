/*
 * Shows a row of day labels and highlights one selected position with an orange text colour and a
 * background drawable; the others are white on transparent. setDays replaces the labels and then
 * selects the last one. setSelectedDay moves the highlight by rebinding only the old and new
 * positions. A tap only reports its position to the WeekSelectListener, and the highlight moves
 * only when setSelectedDay is called.
 */
package com.cyvilix.comics.now.fragments.update;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvilix.comics.now.R;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {

    private List<String> weekNames = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Starts at 6, the last position of a seven-label list, so setDays with seven labels finds it
     * already selected and sends no further notification; the notifyDataSetChanged just before
     * still redraws the highlight.
     */
    private int            selectedIndex = 6;
    private Context        context;
    private WeekSelectListener listener;

    public WeekAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    public void setDays(List<String> days) {
        weekNames.clear();
        weekNames.addAll(days);
        notifyDataSetChanged();

        setSelectedDay(getItemCount() - 1);
    }

    /**
     * Returns false and redraws nothing when the position is already selected. Otherwise it
     * rebinds the new and the old position, e.g. moving from 6 to 2 notifies 2 and then 6.
     */
    public boolean setSelectedDay(int daySeq) {
        if (daySeq == selectedIndex) {
            return false;
        } else {
            int oldSeq = selectedIndex;
            selectedIndex = daySeq;
            notifyItemChanged(selectedIndex);
            notifyItemChanged(oldSeq);
            return true;
        }
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeekViewHolder(inflater.inflate(R.layout.item_week_day, parent, false));
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, final int position) {
        if (selectedIndex == position) {
            holder.dayLabel.setTextColor(ContextCompat.getColor(context, R.color.orange_ffb3));
            holder.dayLabel.setBackgroundResource(R.drawable.bg_update_weekday);
        } else {
            holder.dayLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dayLabel.setBackgroundResource(R.color.transparent);
        }

        holder.dayLabel.setText(weekNames.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onWeekSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return weekNames.size();
    }

    class WeekViewHolder extends RecyclerView.ViewHolder {

        TextView dayLabel;

        public WeekViewHolder(View itemView) {
            super(itemView);
            dayLabel = (TextView) itemView.findViewById(R.id.tv_week_day);
        }
    }

    public void setOnWeekSelectListener(WeekSelectListener listener) {
        this.listener = listener;
    }

    public interface WeekSelectListener {

        void onWeekSelected(int position);

    }
}
