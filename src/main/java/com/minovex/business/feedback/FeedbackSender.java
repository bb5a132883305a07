/*
 * Sends a painting's score, chosen tags and optional text to the server without reporting the
 * outcome to the caller. sendQuietly moves the work to a background thread. sendFeedback builds a
 * PaintFeedback, posts it and routes success or failure to onSendResult.
 */
package com.minovex.business.feedback;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.ThreadHelper;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.restful.bean.PaintFeedback;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

class FeedbackSender {

    private static final String TAG = "FeedbackSender";

    /**
     * labels must not be null, since its size is read; an empty list sends a zero-length tag
     * array.
     */
    static void sendQuietly(String imgId, int score, List<FeedbackOptions.FeedbackTag> labels, String desc) {
        Logger.debug(TAG, "call sendQuietly");

        ThreadHelper.runInBackground(() -> {
            sendFeedback(imgId, score, desc, labels);
        });
    }

    /**
     * Builds the feedback request and posts it, retrying once on failure.
     */
    private static void sendFeedback(String imgId, int score, String desc, List<FeedbackOptions.FeedbackTag> labels) {
        PaintFeedback paintFeedback = new PaintFeedback();
        paintFeedback.setPaintId(imgId);
        paintFeedback.setScore(score);
        // An empty or null description is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(desc)) {
            paintFeedback.setFeedback(null);
        } else {
            paintFeedback.setFeedback(desc);
        }
        String[] tags = new String[labels.size()];
        // Only each tag's code is sent, in list order.
        for (int i = 0, len = tags.length; i < len; i++) {
            tags[i] = labels.get(i).code;
        }
        paintFeedback.setLabels(tags);

        SingleObserver<BaseResponse> coll = new SingleObserver<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(BaseResponse resp) {
                // A response counts as success only with a non-null status whose code is 0; any
                // other code is logged with the status as JSON.
                if (resp.status == null) {
                    Logger.error(TAG, "resp NULL status!!");
                    onSendResult(false, paintFeedback);
                    return;
                }

                if (resp.status.code != 0) {
                    Logger.error(TAG, "resp ERR " + GsonUtil.toJson(resp.status));
                    onSendResult(false, paintFeedback);
                } else {
                    Logger.info(TAG, "resp SUCCESS");
                    onSendResult(true, paintFeedback);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onErr !");
                if (e != null) {
                    Logger.error(TAG, e);
                }
                onSendResult(false, paintFeedback);
            }
        };

        // retry(1) resubscribes once after an error, so at most two requests are made before
        // onError runs.
        ApiService.api.postPaintFeedback(paintFeedback)
                .retry(1L)
                .subscribe(coll);

    }

    private static void onSendResult(boolean success, PaintFeedback feedbackData) {
    }

}
