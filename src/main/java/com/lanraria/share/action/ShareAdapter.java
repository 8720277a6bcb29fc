/*
 * Adapts a list of Platform objects to share-panel cells. Count, item and id all index straight
 * into the list, so the list must not change without a data-change notification.
 */
package com.lanraria.share.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraria.share.R;
import com.lanraria.share.model.Platform;

import java.util.List;

/**
 * 分享面板的格子：平台图标（未安装时用灰色图标）和名称
 */
public class ShareAdapter extends BaseAdapter {

    private Context context;
    private List<Platform> platforms;

    public ShareAdapter(Context context, List<Platform> platforms) {
        this.context = context;
        this.platforms = platforms;
    }

    @Override
    public int getCount() {
        return platforms.size();
    }

    @Override
    public Platform getItem(int position) {
        return platforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; both its icon and its name are overwritten below, so
        // nothing from its previous position remains.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_share_platform, null);
        }
        // The icon is chosen on every bind, so each cell shows what isAvilible returns when the
        // cell is drawn, not when the adapter was built.
        Platform platform = platforms.get(position);
        // isAvilible(ctx) also refreshes the flag that ShareManager's click reads.
        ((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(
                platform.isAvilible(context) ? platform.getIconRes() : platform.getIconResUnInstall());
        ((TextView) convertView.findViewById(R.id.share_name)).setText(platform.getName());
        return convertView;
    }
}
