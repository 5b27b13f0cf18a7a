package com.obvato.alertview;

/**
 * Told which button of an AlertView was tapped: 0 is the first destructive/other button, -1 the cancel button.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
