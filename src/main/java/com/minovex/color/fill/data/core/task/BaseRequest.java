package com.minovex.color.fill.data.core.task;

/**
 * A unit of work for the fill machine's queue; requests run one at a time in submit order.
 */
public abstract class BaseRequest {
}
