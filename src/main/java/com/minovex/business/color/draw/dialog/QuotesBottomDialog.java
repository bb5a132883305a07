/*
 * Bottom-anchored dialog with two choices, a plain action and an action "with quotes", for either
 * sharing (mode 1) or downloading (mode 2). The chosen path is reported to the listener as a
 * boolean. showForType must be used to open it: it shows the dialog first, which runs onCreate and
 * binds the buttons, and only then sets the mode and the button labels. show also hides the system
 * bars around the window flag toggle and stretches the window across the bottom edge.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.minovex.common.util.UiUtils;
import com.tapgames.coloringtap.R;

public class QuotesBottomDialog extends Dialog {

    private QuotesListener listener;
    private boolean immersiveEnabled = true;
    /**
     * 1 means share, 2 means download; any other value leaves both buttons without effect and
     * their labels empty.
     */
    private int mode;
    private TextView normalButton, quotesButton;

    public void setListener(QuotesListener listener) {
        this.listener = listener;
    }

    public QuotesBottomDialog(Context context) {
        super(context, R.style.BottomComfirmDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quotes_bottom);
        normalButton = findViewById(R.id.btn_normal);
        quotesButton = findViewById(R.id.btn_quotes);

        setCanceledOnTouchOutside(true);
        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
        normalButton.setOnClickListener(this::onNormalClicked);
        quotesButton.setOnClickListener(this::onQuotesClicked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Taps never dismiss the dialog; only the close icon or a touch outside does.
     */
    private void onNormalClicked(View v) {
        if (listener != null) {
            if (mode == 1) {
                listener.onShareChoice(false);
            } else if (mode == 2) {
                listener.onDownloadChoice(false);
            }
        }
    }

    /**
     * Same routing as onNormalClicked, with true marking the quotes variant.
     */
    private void onQuotesClicked(View v) {
        if (listener != null) {
            if (mode == 1) {
                listener.onShareChoice(true);
            } else if (mode == 2) {
                listener.onDownloadChoice(true);
            }
        }
    }

    public void showForType(int type) {
        // show comes first because Dialog runs onCreate on its first show, and the button fields
        // are null until then.
        show();
        mode = type;
        String normalStr = null;
        String quoteStr = null;
        if (type == 1) {
            normalStr = getContext().getResources().getString(R.string.pbn_quotes_share);
            quoteStr = getContext().getResources().getString(R.string.pbn_quotes_share_with_quotes);
        } else if (type == 2) {
            normalStr = getContext().getResources().getString(R.string.pbn_quotes_download);
            quoteStr = getContext().getResources().getString(R.string.pbn_quotes_download_with_quotes);
        }
        // For types other than 1 or 2 both strings stay null, so the buttons show no text.
        normalButton.setText(normalStr);
        quotesButton.setText(quoteStr);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // Without a window nothing is shown and the buttons are never bound.
        if (window == null) {
            return;
        }
        // The order matters: the window flag is set false before super.show, system UI is hidden
        // on the decor view, and then the flag is set true again.
        setImmersive(false, window);
        super.show();
        applyImmersive();
        setImmersive(true, window);
        // Applied after showing: full width, content height, gravity bottom and zero decor
        // padding, so the sheet meets the screen edges.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
    }

    /**
     * Does nothing when immersive handling is off or the dialog has no window.
     */
    protected void applyImmersive() {
        if (!immersiveEnabled) {
            return;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View dectorView = window.getDecorView();
        UiUtils.hideSystemUi(dectorView);
    }


    /**
     * Passes the flag state to UiUtils only while immersiveEnabled is set; otherwise the window is
     * left as it is.
     */
    public void setImmersive(boolean immersive, Window window) {
        if (window == null) {
            return;
        }
        if (immersiveEnabled) {
            UiUtils.setWindowFlag(immersive, window);
        }
    }

    public interface QuotesListener {
        void onShareChoice(boolean isWithQuotes);

        void onDownloadChoice(boolean isWithQuotes);
    }
}
