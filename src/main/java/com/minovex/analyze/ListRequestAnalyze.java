/*
 * Measures gallery and category list requests and reports failures along with a connectivity check
 * result. ListRequestTracker covers paint list loads (codes 201-204) and ListCallTracker covers
 * category loads (codes 101-104). Each tracker is started, fed the URL, response, exception and
 * parse result, then finished. Its createCallback gives ConnectivityChecker a callback that logs a
 * diagnose bundle. Each finish that is not cancelled bumps a persisted counter, and shouldDiagnose
 * returns true while that counter is below the list_diagnose A/B value. reportListStart and
 * reportListEnd log the counters kept by RequestCounterListener.
 */
package com.minovex.analyze;

import android.os.Bundle;

import com.minovex.abtest.ABTestManager;
import com.minovex.common.util.StringUtils;
import com.minovex.crash.CrashReporter;
import com.minovex.library.base.PrefUtils;
import com.minovex.restful.bean.CategoryResponse;
import com.minovex.restful.bean.PaintListResponse;
import com.minovex.restful.connectivity.ConnectivityChecker;
import com.minovex.restful.net.RequestCounterListener;
import com.minovex.restful.net.ResponseParser.ParseCallback;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Request;
import okhttp3.Response;

public class ListRequestAnalyze {
    /**
     * When true, shouldDiagnose answers false regardless of the counter.
     */
    public static boolean disabled = false;

    static void recordDiagnose() {
        incrementDiagnoseCount();
    }

    public static void reportListStart() {
        RequestCounterListener listener = RequestCounterListener.INSTANCE;
        PbnAnalyze.PerfLoad.logRetryCategory(listener.paintCategoryCount.get(), listener.paintCategoryFailCount.get());
    }

    public static void reportListEnd() {
        RequestCounterListener listener = RequestCounterListener.INSTANCE;
        PbnAnalyze.PerfLoad.logRetryGallery(listener.paintsCount.get(), listener.paintsFailCount.get());
    }

    /**
     * Example: with the default "1" and a stored count of 0 it returns true; after one finished
     * request the count is 1 and it returns false. A non-numeric A/B value also returns false.
     */
    public static boolean shouldDiagnose() {
        if (disabled) {
            return false;
        }
        String diagnoseTimesStr = ABTestManager.getInstance().getString("list_diagnose", "1");
        int needDiagnoseTimes;
        int diagnoseTimesHappened;
        try {
            needDiagnoseTimes = Integer.valueOf(diagnoseTimesStr);
            diagnoseTimesHappened = getDiagnoseCount();

        } catch (Exception e) {
            return false;
        }
        return diagnoseTimesHappened < needDiagnoseTimes;
    }

    /**
     * Stored under n_diagnose_count and shared by both trackers, so category and gallery finishes
     * count against the same limit.
     */
    private static int getDiagnoseCount() {
        return PrefUtils.getInt("n_diagnose_count", 0);
    }

    private static void incrementDiagnoseCount() {
        int previousCount = getDiagnoseCount();
        PrefUtils.putInt("n_diagnose_count", previousCount + 1);
    }

    /**
     * Tracks one paint list request. code stays 0 and message stays "null" unless a failure is
     * recorded; each record method overwrites the previous code, so the last failure seen is the
     * one reported.
     */
    public static class ListRequestTracker {

        private long startTime;
        private long endTime;
        private boolean cancelled = false;
        private String url;
        private boolean filtered;

        private int code = 0;
        private String message = "null";
        private String errorName;

        /**
         * filteredTag is reported as filter 1 or 0 in the diagnose bundle.
         */
        public void start(boolean filteredTag) {
            filtered = filteredTag;
            startTime = System.currentTimeMillis();
        }

        public void recordUrl(Request request) {
            url = request.url().toString();
        }

        /**
         * InterruptedIOException, whose subclasses include SocketTimeoutException, marks the
         * request cancelled, and a cancelled tracker neither finishes nor reports. The message
         * comes from the cause when there is one, passed through StringUtils.truncate with 80.
         */
        public void recordIOError(IOException e) {
            if (e instanceof InterruptedIOException) {
                cancelled = true;
            }

            errorName = e.getClass().getSimpleName();
            code = 202;

            if (e.getCause() != null) {
                message = StringUtils.truncate(e.getCause().getMessage(), 80);
            } else {
                message = StringUtils.truncate(e.getMessage(), 80);
            }
        }

        /**
         * isSuccessful covers 2xx statuses; any other status sets 201 with the numeric status as
         * the message, e.g. "404".
         */
        public void recordResponse(Response response) {
            if (!response.isSuccessful()) {
                code = 201;
                message = String.valueOf(response.code());
            }
        }

        /**
         * Sets 203 when parsing produced no bean and 204 when the bean reports failure or carries
         * no entities; a full list leaves the code unchanged. result must be non-null in both
         * failure branches.
         */
        public void recordBeanResult(PaintListResponse bean, ParseCallback result) {
            if (bean == null) {
                code = 203;
                message = StringUtils.truncate(result.message, 80);
                if (result.error != null) {
                    errorName = result.error.getClass().getSimpleName();
                }
            } else if (!bean.isSuccess() || bean.getPaintList() == null ||
                    bean.getPaintList().getEntities() == null || bean.getPaintList().getEntities().isEmpty()) {
                code = 204;
                message = StringUtils.truncate(result.message, 80);
            }
        }

        /**
         * endTime is set only here; the diagnose bundle's cost is endTime minus startTime, e.g. a
         * start at 1000 ms and a finish at 1750 ms report 750.
         */
        public void finish(boolean success) {

            if (cancelled) {
                return;
            }

            endTime = System.currentTimeMillis();
            recordDiagnose();
            PbnAnalyze.PerfLoad.logResultGallery(success);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public ConnectivityChecker.ResultCallback createCallback() {
            return new ConnectivityChecker.ResultCallback() {
                @Override
                public void onResult(int status, long cost) {
                    if (cancelled) {
                        return;
                    }

                    // Logs only when status is 0; any other status is dropped. sp carries the
                    // checker's cost and cost carries the request duration.
                    if (status == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("filter", filtered ? 1 : 0);
                        bundle.putInt("code", code);
                        bundle.putString("msg", message);
                        if (errorName != null) {
                            bundle.putString("err", errorName);
                        }
                        bundle.putLong("sp", cost);
                        bundle.putString("url", url);
                        bundle.putLong("cost", endTime - startTime);
                        PbnAnalyze.PerfLoad.logDiagnoseGallery(bundle);
                    }
                }
            };
        }
    }

    /**
     * Category version of ListRequestTracker, with codes 101-104 and no filter flag; its diagnose
     * bundle goes to logDiagnoseCategory.
     */
    public static class ListCallTracker {

        private long startTime;
        private long endTime;
        private boolean cancelled = false;
        private String url;

        private int code = 0;
        private String message = "null";
        private String errorName;

        public void markStart() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Wraps t in LocalCateLoadErr, so it is reported under that type with t as the cause.
         */
        public void reportError(Throwable t) {
            CrashReporter.reportError(new LocalCateLoadErr(t), false, false);
        }

        public void recordUrl(Request request) {
            url = request.url().toString();
        }

        public void recordResponse(Response response) {
            if (!response.isSuccessful()) {
                code = 101;
                message = String.valueOf(response.code());
            }
        }

        /**
         * Besides InterruptedIOException, InterruptedException also marks this tracker cancelled.
         */
        public void recordException(Exception e) {
            if (e instanceof InterruptedIOException
                    || e instanceof InterruptedException) {
                cancelled = true;
            }

            errorName = e.getClass().getSimpleName();
            code = 102;
            if (e.getCause() != null) {
                message = StringUtils.truncate(e.getCause().getMessage(), 80);
            } else {
                message = StringUtils.truncate(e.getMessage(), 80);
            }
        }

        public void recordBeanResult(CategoryResponse bean, ParseCallback result) {
            if (bean == null) {
                code = 103;
                message = StringUtils.truncate(result.message, 80);
                if (result.error != null) {
                    errorName = result.error.getClass().getSimpleName();
                }
            } else if (!bean.isSuccess() || bean.getData() == null ||
                    bean.getData().isEmpty()) {
                code = 104;
                message = StringUtils.truncate(result.message, 80);
            }
        }

        public void finish(boolean success) {

            if (cancelled) {
                return;
            }

            endTime = System.currentTimeMillis();

            recordDiagnose();

            PbnAnalyze.PerfLoad.logResultCategory(success);
        }

        public void onFinish(boolean success) {
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * The lambda reads the tracker's fields when ConnectivityChecker calls back, not when the
         * callback is created, so it reports whatever has been recorded by then.
         */
        public ConnectivityChecker.ResultCallback createCallback() {
            return (status, cost) -> reportResult(status, cost);
        }

        private void reportResult(int status, long cost) {
            if (cancelled) {
                return;
            }

            if (status == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("code", code);
                bundle.putString("msg", message);
                if (errorName != null) {
                    bundle.putString("err", errorName);
                }
                bundle.putLong("sp", cost);
                bundle.putString("url", url);
                bundle.putLong("cost", endTime - startTime);
                PbnAnalyze.PerfLoad.logDiagnoseCategory(bundle);
            }
        }
    }

    /**
     * Throwable subclass used as the reported type for category load errors, carrying the original
     * error as its cause.
     */
    public static class LocalCateLoadErr extends Throwable {
        LocalCateLoadErr(Throwable cause) {
            super(cause);
        }
    }

}
