package com.minovex.business.packs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.minovex.business.packs.widget.PackItemHolder;
import com.tapgames.coloringtap.R;

/**
 * The pack laid out as a 2x2 grid of pieces on one card. When the last piece is coloured the
 * pieces fade out over the final picture.
 */
public class JigsawGridFragment extends JigsawPackFragment {

    private static final int[] PIECE_IDS = {R.id.piece_0, R.id.piece_1, R.id.piece_2, R.id.piece_3};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jigsaw_grid;
    }

    @Override
    protected PackItemHolder[] createPieces(View view) {
        PackItemHolder[] pieces = new PackItemHolder[PIECE_IDS.length];
        for (int i = 0; i < PIECE_IDS.length; i++) {
            pieces[i] = new PackItemHolder(view.findViewById(PIECE_IDS[i]));
        }
        return pieces;
    }

    /**
     * Nothing beyond what JigsawPackFragment releases in onDestroy.
     */
    @Override
    protected void releaseResources() {
    }

    /**
     * Fades the pieces' grid out in 600 ms, then runs onFinish. Without a view it runs at once.
     */
    @Override
    protected void runAfterFinish(Runnable onFinish) {
        View view = getView();
        View grid = view == null ? null : view.findViewById(R.id.grid_pieces);
        if (grid == null) {
            onFinish.run();
            return;
        }
        grid.animate().alpha(0f).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                grid.setVisibility(View.GONE);
                grid.setAlpha(1f);
                onFinish.run();
            }
        }).start();
    }
}
