/*
 * Feeds a FlowLayout one inflated label per string in the tags array, each showing the tag after a
 * hash and a space.
 */
package com.cyvilix.comics.now.activities.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.view.flowlayout.BaseTagAdapter;
import com.cyvilix.comics.now.view.flowlayout.FlowLayout;

public class TagAdapter extends BaseTagAdapter {
    private Context context;
    /**
     * Defaults to empty, so a null array gives a getCount of 0 instead of failing.
     */
    private String[] tags = new String[0];

    public TagAdapter(Context context, String[] tags) {
        this.context = context;
        if (tags != null) {
            this.tags = tags;
        }
    }

    @Override
    public int getCount() {
        return tags.length;
    }

    public String getTag(int position) {
        return tags[position];
    }

    @Override
    public View getView(FlowLayout parent, int position, Object tag) {
        // The cast expects the String that getItem returns.
        return createTagView(parent, position, (String) tag);
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    public View createTagView(FlowLayout parent, int position, String tag) {
        View view = View.inflate(context, R.layout.item_detail_tag, null);
        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        // A tag of action is shown as "# action".
        nameTv.setText("# " + tag);
        return view;
    }
}
