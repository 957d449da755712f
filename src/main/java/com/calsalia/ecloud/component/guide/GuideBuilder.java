package com.calsalia.ecloud.component.guide;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a Guide: the view to highlight, the mask, and the Components placed around it.
 */
public class GuideBuilder {

	View targetView;
	int alpha = 255;
	int graphStyle = Component.ROUNDRECT;
	int corner;
	int paddingLeft, paddingTop, paddingRight, paddingBottom;
	boolean overlayTarget;
	boolean outsideTouchable;
	final List<Component> components = new ArrayList<Component>();
	OnVisibilityChangedListener visibilityChangedListener;

	public GuideBuilder setTargetView(View view) {
		this.targetView = view;
		return this;
	}

	/** The mask's alpha, 0 (clear) to 255 (black). */
	public GuideBuilder setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/** Component.ROUNDRECT or Component.CIRCLE: the shape of the hole over the target. */
	public GuideBuilder setHighTargetGraphStyle(int style) {
		this.graphStyle = style;
		return this;
	}

	/** The hole's corner radius in dp. */
	public GuideBuilder setHighTargetCorner(int corner) {
		this.corner = corner;
		return this;
	}

	/** Widens the hole on every side by this many dp. */
	public GuideBuilder setHighTargetPadding(int padding) {
		this.paddingLeft = padding;
		this.paddingTop = padding;
		this.paddingRight = padding;
		this.paddingBottom = padding;
		return this;
	}

	public GuideBuilder setHighTargetPaddingLeft(int padding) {
		this.paddingLeft = padding;
		return this;
	}

	public GuideBuilder setHighTargetPaddingRight(int padding) {
		this.paddingRight = padding;
		return this;
	}

	/** true lays the mask over the target too; false leaves a hole over it. */
	public GuideBuilder setOverlayTarget(boolean overlay) {
		this.overlayTarget = overlay;
		return this;
	}

	/** true lets touches through to the screen below (and closes the guide on the first one). */
	public GuideBuilder setOutsideTouchable(boolean touchable) {
		this.outsideTouchable = touchable;
		return this;
	}

	public GuideBuilder addComponent(Component component) {
		components.add(component);
		return this;
	}

	public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
		this.visibilityChangedListener = listener;
		return this;
	}

	public Guide createGuide() {
		return new Guide(this);
	}

	public interface OnVisibilityChangedListener {
		void onShown();

		void onDismiss();
	}
}
