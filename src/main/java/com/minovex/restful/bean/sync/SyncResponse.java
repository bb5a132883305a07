package com.minovex.restful.bean.sync;

import com.minovex.restful.bean.BaseResponse2;

/**
 * The user's synced data. The raw "badge" array of the same payload is read separately by the
 * caller.
 */
public class SyncResponse extends BaseResponse2<PaintSummary>
{
}
