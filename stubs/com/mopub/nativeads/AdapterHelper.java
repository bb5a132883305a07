// Stand-in for the MoPub SDK (not served by any registry): builds the view of a native ad from the ViewBinder layout.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.stubads.PlainAds;

public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /** Inflates the layout (or a plain view when it has none) and fills title, text and button. */
    public View getAdView(View convertView, ViewGroup parent, final NativeAd nativeAd, ViewBinder viewBinder) {
        View view = convertView;
        if (view == null && viewBinder != null && viewBinder.layoutId != 0) {
            try {
                view = LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
            } catch (RuntimeException e) {
                view = null;
            }
        }
        if (view == null) {
            view = PlainAds.makeView(context, nativeAd.getTitle());
        } else if (viewBinder != null) {
            setText(view, viewBinder.titleId, nativeAd.getTitle());
            setText(view, viewBinder.textId, nativeAd.getText());
            setText(view, viewBinder.callToActionId, nativeAd.getCallToAction());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.onClicked(v);
            }
        });
        nativeAd.onShown(view);
        return view;
    }

    private static void setText(View root, int id, String text) {
        if (id == 0) {
            return;
        }
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
