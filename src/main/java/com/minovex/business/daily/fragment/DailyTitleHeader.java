package com.minovex.business.daily.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tapgames.coloringtap.R;

/**
 * Title row on top of the daily list (added as the header of the wrapping adapter).
 */
public class DailyTitleHeader {

    public static View create(Context context, int titleRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_daily_title, null, false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(titleRes);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
