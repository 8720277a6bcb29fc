/*
 * Adapter base whose subclasses move a data item between positions.
 */
package com.lanraria.common.widget;

import android.widget.BaseAdapter;

public abstract class DragAdapter extends BaseAdapter {
    public abstract void onDataModelMove(int from, int to);
}
