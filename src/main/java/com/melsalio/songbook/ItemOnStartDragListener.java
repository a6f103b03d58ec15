package com.melsalio.songbook;

import android.support.v7.widget.RecyclerView;

//handles the dragstart in recyclerview
interface ItemOnStartDragListener {
    //calls when item is dragged
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
