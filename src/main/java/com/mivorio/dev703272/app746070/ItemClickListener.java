package com.mivorio.dev703272.app746070;

/**
 * Told of a tap on the grid cell at a position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
