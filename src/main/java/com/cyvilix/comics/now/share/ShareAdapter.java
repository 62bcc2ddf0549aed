/*
 * List adapter for the share dialog, showing the caller's share entries followed by two fixed
 * entries, "share more" and "copy", each as a name with an icon. The constructor appends those two
 * entries to the list it receives, so the caller's list grows by two. getView reuses rows through
 * a ViewHolder and takes the icon from the item, falling back to built-in icons for the fixed
 * entries by position.
 */
package com.cyvilix.comics.now.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.NavItem;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private Context context;
    private List<NavItem> items = new ArrayList<>();

    /**
     * items becomes the caller's own list, so the adds below change it, and passing the same list
     * to two adapters adds four entries.
     */
    public ShareAdapter(Context context, List<NavItem> items){
        this.context = context;

        //前面加入分享item
        this.items = items;

        //设置分享弹窗中的最后两条（分享更多、复制）
        items.add(new NavItem(null, context.getString(R.string.account_share_more), null, 100));
        // Both fixed entries have null icons and the same last argument, so getView tells them
        // apart by position alone.
        items.add(new NavItem(null, context.getString(R.string.account_share_copy), null, 100));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public NavItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its views cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_share, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NavItem item = getItemAt(position);
        holder.name.setText(item.getTitle());

        // Icon-less items get a fallback by position: the last row gets the copy icon and any
        // other the share-more icon, e.g. with 3 share apps, rows 3 and 4 are share more and copy.
        if(item.getIcon() != null){//带图标的分享项
            holder.icon.setImageDrawable(item.getIcon());
        }else{
            if(position == getCount() - 1){//复制按钮
                holder.icon.setImageResource(R.mipmap.ic_copy_share);
            }else{//分享更多
                holder.icon.setImageResource(R.mipmap.ic_more_share);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
