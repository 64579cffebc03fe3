/*
 * The article adapter calls this to report a clicked row's position and view id.
 */
package com.g84.spacenewstheguardian;

public interface ItemClickListener {
    void OnItemClick(int itemPosition, int id);
}
