/*
 * A FrameLayout whose close button stays above every child added after it; the button's visibility
 * and gravity can be changed later.
 */
package com.brarotra.sdk.internal.common.ads.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Holds the ad's content under a close button, at the top right unless moved.
 */
public class ClosableLayout extends FrameLayout {
    private final Button closeButton;

    public ClosableLayout(Context context, final CloseListener closeListener) {
        super(context);
        Button button = new Button(context);
        button.setText("Close");
        button.setOnClickListener(v -> closeListener.onCloseClicked());
        // The button is added before closeButton is assigned, so the addView override skips
        // bringToFront for the button itself.
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        closeButton = button;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload ends up here, so bringing the button to the front keeps it drawn
        // and touchable above ad content.
        super.addView(child, index, params);
        if (closeButton != null) {
            closeButton.bringToFront();
        }
    }

    public void setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isCloseButtonVisible() {
        return closeButton.getVisibility() == VISIBLE;
    }

    public void setCloseGravity(int gravity) {
        ((LayoutParams) closeButton.getLayoutParams()).gravity = gravity;
        closeButton.requestLayout();
    }
}
