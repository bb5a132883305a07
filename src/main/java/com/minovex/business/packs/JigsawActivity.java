package com.minovex.business.packs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.debug.log.Logger;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.util.Result;
import com.minovex.data.pack.JigsawPack;
import com.minovex.data.pack.PackRepository;
import com.tapgames.coloringtap.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The jigsaw pack screen: a title bar with back and share buttons above the pack's pieces
 * ({@link JigsawGridFragment}). The current pack is read from PackRepository off the main thread
 * before the fragment is added; without a running pack the screen closes. The share button shows
 * only in completed mode and shares the pack's final picture.
 */
public class JigsawActivity extends BaseActivity {

    private static final String TAG = "JigsawActivity";

    private JigsawPack pack;
    private View shareButton;
    private ShareHelper shareHelper;
    private Disposable loading;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, JigsawActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jigsaw);

        // A fragment restored after recreation would ask for the pack before it is loaded
        // again, so it is dropped and added anew once the pack is there.
        FragmentManager fm = getSupportFragmentManager();
        Fragment restored = fm.findFragmentById(R.id.fl_jigsaw_container);
        if (restored != null) {
            fm.beginTransaction().remove(restored).commitNow();
        }

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        shareButton = findViewById(R.id.iv_share);
        shareButton.setVisibility(View.GONE);
        shareHelper = new ShareHelper(this);
        shareButton.setOnClickListener(v -> shareHelper.share(pack, findViewById(R.id.fl_jigsaw_container)));

        loading = Observable.fromCallable(JigsawActivity::loadPack)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPackLoaded, this::onPackFailed);
    }

    private static Result<JigsawPack> loadPack() {
        return new Result<>(PackRepository.getInstance().getJigsawPack());
    }

    private void onPackLoaded(Result<JigsawPack> result) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        pack = result.value;
        if (pack == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.tv_center);
        title.setText(pack.getName());
        setCompletedMode(pack.isCompleted());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_jigsaw_container, new JigsawGridFragment())
                .commitAllowingStateLoss();
    }

    private void onPackFailed(Throwable e) {
        Logger.error(TAG, "load pack failed", e);
        finish();
    }

    /**
     * The pack shown here; null until it has been loaded.
     */
    public JigsawPack getPack() {
        return pack;
    }

    /**
     * Completed mode shows the share button for the final picture.
     */
    public void setCompletedMode(boolean completed) {
        if (shareButton != null) {
            shareButton.setVisibility(completed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called once every piece is coloured; the caller of this screen gets RESULT_OK.
     */
    public void onPuzzleFinished() {
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.dispose();
        }
        shareHelper.dispose();
    }
}
