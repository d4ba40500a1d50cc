// Stand-in for ExoPlayer 2.9's PlayerView: a content frame with a shutter, and the playback controls. As with the
// library, an app supplies its controls by a layout named exo_player_control_view, inflated here. Holds the player;
// renders nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final View shutter;
    private final View controller;
    private Player player;
    private boolean useController = true;
    private boolean controllerAutoShow = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        shutter = new View(context);
        shutter.setBackgroundColor(0xFF000000);
        // The shutter is never hidden here, since no frame is rendered; ExoPlayer's view hides it
        // once the first video frame is shown.
        contentFrame.addView(shutter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Looked up by name, so an app without this layout gets no controls at all; the library
        // ships its own default layout under this name.
        int layout = getResources().getIdentifier("exo_player_control_view", "layout", context.getPackageName());
        controller = layout == 0 ? null : LayoutInflater.from(context).inflate(layout, this, false);
        if (controller != null) addView(controller);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        // Only stores the player; ExoPlayer's view also hands it to the controls and attaches its
        // video output and listeners.
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        // Shows the controls at once when auto-show is on, else hides them, and lacks ExoPlayer's
        // check, which throws when controls are turned on with no controller view.
        if (controller != null) controller.setVisibility(useController && controllerAutoShow ? VISIBLE : GONE);
    }

    public boolean getUseController() {
        return useController;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public void showController() {
        if (useController && controller != null) controller.setVisibility(VISIBLE);
    }

    public void setShutterBackgroundColor(int color) {
        shutter.setBackgroundColor(color);
    }
}
