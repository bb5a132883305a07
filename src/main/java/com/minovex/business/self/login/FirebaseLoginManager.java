/*
 * Runs a login chain for one caller. It fetches the Firebase user's ID token, exchanges it at the
 * server for a login response, and then, if the server reports data to sync, requests a sync
 * summary and badge array and delivers them as the final result. Each step starts the next one
 * from its asynchronous callback, so control moves requestIdToken, onTokenResult,
 * requestServerLogin, fetchUserData. Each failure path shown builds a TLoginException with a
 * numeric code and hands it to the error consumer instead of going on. The cancelled flag and the
 * two Call fields are shared by all steps. A static logout() sends a logout request and clears
 * local login state.
 */
package com.minovex.business.self.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.debug.log.Logger;
import com.minovex.data.sync.model.AnalyticsEvent;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.LoginRequest;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.Status;
import com.minovex.restful.bean.sync.PaintSummary;
import com.minovex.restful.net.HttpClientFactory;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.restful.net.ResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a logic chain for login
 * <p>
 * For firebase:
 * - request token
 * - login to server with firebase id token
 * - get current user state with sync api
 */
public class FirebaseLoginManager {

    /**
     * Called once the server accepts the token, before any sync request is made.
     */
    @Nullable
    private Consumer<ServerLoginData> successCallback;
    /**
     * Gets every failure of the chain: codes 303 and 304 come from the token step, 400 to 402 from
     * server login, and 500 to 507 from sync.
     */
    @Nullable
    private Consumer<TLoginException> errorCallback;
    /**
     * Called at most once with the final result. cancel() replaces the other two consumers but not
     * this one, so after cancel only the cancelled flag keeps it silent.
     */
    @Nullable
    private Consumer<LoginResult> resultCallback;
    /**
     * Set by cancel() and never reset, so an instance stays inert once cancelled.
     */
    private boolean cancelled = false;
    /**
     * Most recent server-login call, kept so a later login or cancel() can abort it.
     */
    private Call loginCall;
    /**
     * Most recent sync call, kept for the same reason as loginCall.
     */
    private Call badgeCall;

    public FirebaseLoginManager(
            @Nullable Consumer<ServerLoginData> successCallback,
            @Nullable Consumer<LoginResult> resultCallback,
            @Nullable Consumer<TLoginException> errorCallback) {
        // Null consumers become no-ops so the handlers below can call them without null checks.
        this.successCallback = successCallback != null ? successCallback : data -> { };
        this.errorCallback = errorCallback != null ? errorCallback : e -> { };
        this.resultCallback = resultCallback != null ? resultCallback : r -> { };
    }

    /**
     * 传入 firebase user，然后进行后续登录
     *
     * @param user user
     */
    public void login(FirebaseUser user) {
        // Results arrive later on callback threads (OkHttp runs its callbacks off the main
        // thread), so callers must switch threads themselves, as ThirdLoginActivity does.
        requestIdToken(user);
    }

    /**
     * 中断登录流程，应该在 activity finish 的时候被触发
     */
    public void cancel() {
        // Handlers check this flag before touching a callback; the callbacks are also replaced
        // below with no-ops, so a handler that already passed the check reports nothing.
        cancelled = true;
        // A cancelled OkHttp call reports through onFailure; those handlers return at once because
        // cancelled is already true.
        if (loginCall != null) {
            loginCall.cancel();
        }
        if (badgeCall != null) {
            badgeCall.cancel();
        }

        successCallback = data -> { };
        badgeCall = null;
        errorCallback = e -> { };
    }

    private void requestIdToken(FirebaseUser user) {
        // Passing false lets Firebase return its cached token unless it has expired, instead of
        // forcing a refresh.
        user.getIdToken(false).addOnCompleteListener(task -> onTokenResult(user, task));
    }

    private void onTokenResult(FirebaseUser user, @NonNull Task<GetTokenResult> task) {
        // The token task itself cannot be aborted, so this flag is the only thing that stops the
        // chain after cancel().
        if (cancelled) {
            return;
        }
        if (task.isSuccessful()) {
            GetTokenResult result = task.getResult();
            // A missing result and an empty token both map to 303 with the same message, so the
            // two cases cannot be told apart from the exception.
            if (result == null) {
                TLoginException exception = new TLoginException();
                exception.code = 303;
                exception.msg = "user data err";
                errorCallback.accept(exception);
                return;
            }
            String idToken = result.getToken();
            if (TextUtils.isEmpty(idToken)) {
                TLoginException exception = new TLoginException();
                exception.code = 303;
                exception.msg = "user data err";
                errorCallback.accept(exception);
                return;
            }
            requestServerLogin(user, idToken);
        } else {
            // 304 means the Firebase task failed. The message prefers the cause's message over the
            // exception's own, and falls back to "unknown" when there is no exception.
            TLoginException exception = new TLoginException();
            exception.code = 304;
            if (task.getException() != null) {
                if (task.getException().getCause() != null) {
                    exception.msg = task.getException().getCause().getMessage();
                } else {
                    exception.msg = task.getException().getMessage();
                }
            } else {
                exception.msg = "unknown";
            }
            errorCallback.accept(exception);
        }

    }

    private void requestServerLogin(FirebaseUser user, String idToken) {
        // 取消之前的登录
        if (loginCall != null) {
            // Calling login() again before the first request finishes aborts the earlier server
            // request.
            loginCall.cancel();
        }

        LoginRequest request = new LoginRequest();
        request.setIdToken(idToken);
        request.setType("firebase");
        Request req = RequestBuilder.buildLoginRequest(ColorImageRepo.baseUrl, request);
        loginCall = ColorImageRepo.getInstance().getHttpClient().newCall(req);
        // The Firebase Performance wrapper enqueues the call and records its network timing.
        FirebasePerfOkHttpClient.enqueue(loginCall, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (cancelled) {
                    return;
                }

                e.printStackTrace();
                TLoginException exception = new TLoginException();
                // 400 means no HTTP response was obtained at all. As elsewhere, the cause's
                // message is used first.
                exception.code = 400;
                if (e.getCause() != null) {
                    exception.msg = e.getCause().getMessage();
                } else {
                    exception.msg = e.getMessage();
                }
                errorCallback.accept(exception);
            }

            @Override
            public void onResponse(@NonNull Call call,
                                   @NonNull Response response) throws IOException {
                if (cancelled) {
                    return;
                }

                // A null parse result means the body could not be decoded and is reported as 401.
                LoginResponse res = ResponseParser.parse(response, LoginResponse.class);
                if (res == null) {
                    TLoginException exception = new TLoginException();
                    exception.code = 401;
                    exception.msg = "decode body err";
                    errorCallback.accept(exception);
                } else if (!res.isSuccess() || res.getData() == null || res.getData().getUserInfo() == null) {
                    TLoginException exception = new TLoginException();
                    exception.code = 402;

                    if (!res.isSuccess()) {
                        if (res.getStatus() == null) {
                            exception.msg = "null status";
                        } else {
                            exception.msg = res.getStatus().getCode() + ":" + res.getStatus().getMessage();
                        }
                    } else if (res.getData() == null) {
                        exception.msg = "null data";
                    } else {
                        exception.msg = "null uinfo";
                    }
                    errorCallback.accept(exception);
                } else {
                    // Because login success is reported before sync starts, both successCallback
                    // and errorCallback can fire for the same login.
                    ServerLoginData data = new ServerLoginData(res, user);
                    // 第一次回调表示登录成功，不代表同步数据成功
                    successCallback.accept(data);
                    fetchUserData(data);
                }
            }
        });

    }

    private void fetchUserData(ServerLoginData loginData) {
        // 取消之前的badge请求
        if (badgeCall != null) {
            badgeCall.cancel();
        }

        // A data count of zero or less ends the chain with a null syncData and makes no network
        // call. This runs inside the login handler, which has already checked cancelled.
        if (loginData.response.getData().getDataCount() <= 0) {
            // 没有需要同步的数据，不发起请求
            LoginResult result = new LoginResult(loginData, null);
            resultCallback.accept(result);
            return;
        }
        Request request = RequestBuilder.buildSyncRequest(ColorImageRepo.baseUrl);
        badgeCall = ColorImageRepo.getInstance().getHttpClient().newCall(request);

        FirebasePerfOkHttpClient.enqueue(badgeCall, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (cancelled) {
                    return;
                }

                e.printStackTrace();
                String msg;
                if (e.getCause() != null) {
                    msg = e.getCause().getMessage();
                } else {
                    msg = e.getMessage();
                }
                // Sync failures pair an error code 50x with an analytics event 10x that shares the
                // last digit. Here a network failure gives 500 and 100, and only this exception
                // wraps the original IOException.
                TLoginException exception = new TLoginException(e);
                exception.code = 500;
                exception.msg = msg;
                errorCallback.accept(exception);

                AnalyticsEvent event = new AnalyticsEvent(100);
                event.message = msg;
                PbnAnalyze.DataSync.logDownloadFail(event);
            }

            @Override
            public void onResponse(@NonNull Call call,
                                   @NonNull Response response) throws IOException {
                if (cancelled) {
                    return;
                }

                if (!response.isSuccessful()) {
                    int code = response.code();
                    // The body is never read on this path, so the response is closed before
                    // reporting.
                    response.close();
                    TLoginException exception = new TLoginException();
                    exception.code = 501;
                    exception.msg = "httpcode=" + code;
                    errorCallback.accept(exception);

                    AnalyticsEvent event = new AnalyticsEvent(101);
                    event.message = "httpcode=" + response.code();
                    PbnAnalyze.DataSync.logDownloadFail(event);
                } else {

                    ResponseBody body = response.body();
                    if (body == null) {
                        response.close();
                        TLoginException exception = new TLoginException();
                        exception.code = 502;
                        exception.msg = "null body";
                        errorCallback.accept(exception);

                        AnalyticsEvent event = new AnalyticsEvent(102);
                        event.message = "null body";
                        PbnAnalyze.DataSync.logDownloadFail(event);
                        return;
                    }
                    // string() reads the whole body into memory. The same text is then parsed
                    // twice: as a JSON tree to pull out the raw badge array, and by Gson into the
                    // typed SyncResponse.
                    String json = body.string();
                    response.close();

                    JSONObject root;
                    com.minovex.restful.bean.sync.SyncResponse res;
                    JSONObject data;
                    JSONArray badgeJson;
                    // The parse steps run in a fixed order: tree (503), Gson (504), the "data"
                    // object (505), then the "badge" array (506). getJSONObject and getJSONArray
                    // throw when a key is missing or has the wrong type, so a body without
                    // data.badge fails even if Gson parsed it.
                    try {
                        root = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String msg;
                        if (e.getCause() != null) {
                            msg = e.getCause().getMessage();
                        } else {
                            msg = e.getMessage();
                        }
                        TLoginException exception = new TLoginException();
                        exception.code = 503;
                        exception.msg = msg;
                        errorCallback.accept(exception);

                        AnalyticsEvent event = new AnalyticsEvent(103);
                        event.message = msg;
                        PbnAnalyze.DataSync.logDownloadFail(event);
                        return;
                    }

                    try {
                        res = GsonUtil.fromJson(json, com.minovex.restful.bean.sync.SyncResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg;
                        if (e.getCause() != null) {
                            msg = e.getCause().getMessage();
                        } else {
                            msg = e.getMessage();
                        }

                        TLoginException exception = new TLoginException();
                        exception.code = 504;
                        exception.msg = msg;
                        errorCallback.accept(exception);

                        AnalyticsEvent event = new AnalyticsEvent(104);
                        event.message = msg;
                        PbnAnalyze.DataSync.logDownloadFail(event);
                        return;
                    }

                    try {
                        data = root.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String msg;
                        if (e.getCause() != null) {
                            msg = e.getCause().getMessage();
                        } else {
                            msg = e.getMessage();
                        }

                        TLoginException exception = new TLoginException();
                        exception.code = 505;
                        exception.msg = msg;
                        errorCallback.accept(exception);

                        AnalyticsEvent event = new AnalyticsEvent(105);
                        event.message = msg;
                        PbnAnalyze.DataSync.logDownloadFail(event);
                        return;
                    }

                    try {
                        badgeJson = data.getJSONArray("badge");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String msg;
                        if (e.getCause() != null) {
                            msg = e.getCause().getMessage();
                        } else {
                            msg = e.getMessage();
                        }

                        TLoginException exception = new TLoginException();
                        exception.code = 506;
                        exception.msg = msg;
                        errorCallback.accept(exception);

                        AnalyticsEvent event = new AnalyticsEvent(106);
                        event.message = msg;
                        PbnAnalyze.DataSync.logDownloadFail(event);
                        return;
                    }

                    PaintSummary bean = res.getData();
                    if (res.isSuccess() && bean != null) {
                        // The badge array is attached to the summary as raw JSON, so the caller
                        // receives it unparsed.
                        bean.setExtra(badgeJson);

                        LoginResult result = new LoginResult(loginData, bean);
                        resultCallback.accept(result);
                    } else {
                        // 507 carries the whole body as its message. The analytics code separates
                        // a null status (107), a success status with no summary (108), and a
                        // server failure reported as "code:message" (109).
                        Logger.error(json);
                        TLoginException exception = new TLoginException();
                        exception.code = 507;
                        exception.msg = json;
                        errorCallback.accept(exception);

                        Status status = res.getStatus();
                        AnalyticsEvent event;
                        if (status == null) {
                            event = new AnalyticsEvent(107);
                            event.message = "null status";
                        } else if (res.isSuccess()) {
                            event = new AnalyticsEvent(108);
                            event.message = "null SyncBean";
                        } else {
                            event = new AnalyticsEvent(109);
                            event.message = status.getCode() + ":" + status.getMessage();
                        }
                        PbnAnalyze.DataSync.logDownloadFail(event);
                    }
                }

            }
        });

    }

    /**
     * Final outcome of the chain. syncData is null when the server reported no data to sync.
     */
    public static class LoginResult {
        public final ServerLoginData loginInfo;
        @Nullable
        public final PaintSummary syncData;

        LoginResult(ServerLoginData loginInfo, @Nullable PaintSummary syncData) {
            this.loginInfo = loginInfo;
            this.syncData = syncData;
        }
    }

    /**
     * Pairs the server's login response with the Firebase user it was obtained for.
     */
    public static class ServerLoginData {
        public final LoginResponse response;
        public final FirebaseUser user;

        ServerLoginData(LoginResponse response, FirebaseUser user) {
            this.response = response;
            this.user = user;
        }
    }

    /**
     * Static and independent of any instance. The request is fire-and-forget: its outcome is only
     * logged, and local state is cleared right after enqueuing. Logout therefore takes effect
     * locally even when the request fails.
     */
    public static void logout() {
        Logger.info("PbnLoginLogic", "logout");

        // With no stored user id, neither the request nor the local clearing happens.
        if (ColorUserManager.getUserId() == null) {
            // 没有用户需要登出
            return;
        }

        Request request = RequestBuilder.buildLogoutRequest(ColorImageRepo.baseUrl);
        FirebasePerfOkHttpClient.enqueue(ColorImageRepo.getInstance().getHttpClient().newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Logger.error("PbnLoginLogic", "logout resp fail");
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call,
                                   @NonNull Response response) throws IOException {
                // The body is not needed; closing the response releases the connection.
                response.close();
                Logger.debug("PbnLoginLogic", "logout resp " + response.code());
            }
        });

        HttpClientFactory.initCookieStore();
        // 清除 uid
        ColorUserManager.updateUser(0, null);
    }
}
