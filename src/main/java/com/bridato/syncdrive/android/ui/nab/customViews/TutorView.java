package com.bridato.syncdrive.android.ui.nab.customViews;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.nab.model.TutorItem;

/** A tutorial page: its image (when it has one) above its title. */
public class TutorView extends LinearLayout {

    public TutorView(Context context, TutorItem item) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (item.imageResId != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(item.imageResId);
            addView(image);
        }
        TextView title = new TextView(context);
        title.setText(item.title);
        title.setGravity(Gravity.CENTER);
        addView(title);
    }
}
