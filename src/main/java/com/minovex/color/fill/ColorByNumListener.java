package com.minovex.color.fill;

/**
 * Events of the fill engine (FillColorImageView) for the colouring screen.
 */
public interface ColorByNumListener {

    /**
     * A tap was accepted and queued for filling.
     */
    void onFillStart();

    /**
     * An area of blockNo was filled: current of its target areas are now done. hitCount is the
     * area id that was filled.
     */
    void onFillProgress(int blockNo, int current, int target, int hitCount);

    /**
     * The whole picture has been filled. FillColorImageView reports completion through
     * onBlockSelected (completed == total) and does not call this.
     */
    void onFillComplete();

    /**
     * A block was completed: completed blocks of total are done (equal when the picture is done).
     */
    void onBlockSelected(int completed, int total);

    /**
     * A tap at (x, y) of the region map hit no area of the selected block.
     */
    void onBlockUnselected(int x, int y);

    /**
     * True to drop taps while the engine is still filling earlier ones.
     */
    boolean isLocked();

    /**
     * A tap came while no block is selected; nothing is filled.
     */
    default void onNoColorSelected() {
    }
}
