/*
 * Single callback reporting the position of the item that was clicked.
 */
package com.zenrabex.qkk.base;

public interface onItemClickListener {
    void onItemClick(int position);
}
