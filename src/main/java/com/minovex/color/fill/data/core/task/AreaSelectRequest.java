package com.minovex.color.fill.data.core.task;

import java.util.Set;

/**
 * Ends the grey highlight of a block no longer selected: its unfilled areas get their plain look
 * back. areas are the block's area ids that are already filled, which keep their fill.
 */
public class AreaSelectRequest extends BaseRequest {
    public Set<Integer> areas;
}
