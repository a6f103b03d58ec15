package com.melsalio.songbook;

//handles the events on onMove and onSwipe
interface ItemTouchHelperAdapter {

    boolean onItemMove(int from, int to);

    void onItemDismiss(int position);

}
