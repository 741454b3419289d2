/*
 * Builds and updates a material button's background. updateBackground puts a main shape over a
 * surface-coloured stroke shape, wraps them in an inset and a ripple whose mask is a third shape,
 * and installs the result on the button. getLayer digs those two shapes back out of the stored
 * ripple, so updateShapes and updateStrokeColor can restyle them in place without a rebuild.
 * updatePadding shifts the button's padding by the change in the top and bottom insets, and
 * rebuilds the background only while built is false. The fields hold the current styling that each
 * rebuild or update reads.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

import rateo.app.R;

public final class MaterialButtonHelper{
    public final MaterialButton button;
    public int cornerRadius;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public ColorStateList rippleColor;
    public RippleDrawable rippleDrawable;
    public ColorStateList strokeColor;
    public int strokeWidthDp;
    public int elevation;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    /**
     * A mask shape with the same outline, which limits the ripple to that outline;
     * updateBackground replaces it on every call.
     */
    public ShapeDrawable maskDrawable;
    public ShapeAppearanceBuilder shapeModel;
    public ShapeAppearance shapeAppearance;
    public ShapeAppearanceOverlay shapeAppearanceOverlay;
    public FrameworkOpenHelperFactory rippleColorStates;
    /**
     * When true, the back layer's stroke uses the theme's colorSurface; otherwise it uses colour
     * 0.
     */
    public boolean useSurfaceColor = false;
    public boolean checkable;
    public boolean dirty = false;
    /**
     * While false, updatePadding rebuilds the whole background so the new insets take effect.
     */
    public boolean built = false;
    public boolean visible = true;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceBuilder shapeAppearanceBuilder) {
        this.button = materialButton;
        this.shapeModel = shapeAppearanceBuilder;
    }

    // Layer 1 is the main shape, layer 0 the surface-coloured stroke behind it.
    public final ShapeDrawable getLayer(boolean surfaceLayer) {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        // The ripple is null until updateBackground has run; every caller then skips its work.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            // Unwraps ripple child 0, the InsetDrawable, to the LayerDrawable built in
            // updateBackground; the casts depend on that exact nesting.
            return (ShapeDrawable)((LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surfaceLayer ? 1 : 0);
        }
        return null;
    }

    public final void updatePadding(int top, int bottom) {
        MaterialButton button = this.button;
        int paddingStart = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();
        // The old insets are kept before being overwritten so the padding moves by the difference
        // only. For example, insetTop going from 6 to 4 with paddingTop 20 gives 20 + 4 - 6 = 18.
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        // The inset fields are assigned first because updateBackground reads them for the
        // InsetDrawable.
        if (!built) {
            updateBackground();
        }
        button.setPaddingRelative(paddingStart, paddingTop + top - oldInsetTop, paddingEnd, paddingBottom + bottom - oldInsetBottom);
    }

    public final void updateBackground() {
        MaterialButton button = this.button;
        // The main layer takes the tint, the tint mode, the elevation overlay and the configured
        // stroke.
        ShapeDrawable shapeDrawable = new ShapeDrawable(shapeModel);
        if (shapeAppearance != null) {
            shapeDrawable.setShapeAppearance(shapeAppearance);
        }
        if (shapeAppearanceOverlay != null) {
            shapeDrawable.setShapeAppearanceOverlay(shapeAppearanceOverlay);
        }
        if (rippleColorStates != null) {
            shapeDrawable.elevationOverlay = rippleColorStates;
        }
        shapeDrawable.initializeElevationOverlay(button.getContext());
        shapeDrawable.setTintList(tintList);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            shapeDrawable.setTintMode(mode);
        }
        float strokeWidth = strokeWidthDp;
        ColorStateList colorStateList = this.strokeColor;
        ShapeDrawableState state = shapeDrawable.shapeState;
        state.strokeWidth = strokeWidth;
        shapeDrawable.invalidateSelf();
        // This is a reference comparison of colour lists; drawable state is re-evaluated only when
        // a different list object is assigned.
        if (state.strokeColor != colorStateList) {
            state.strokeColor = colorStateList;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }
        // The surface layer gets a fill tinted with 0 and a stroke of the same width, in
        // colorSurface or 0.
        ShapeDrawable shapeDrawable2 = new ShapeDrawable(shapeModel);
        if (shapeAppearance != null) {
            shapeDrawable2.setShapeAppearance(shapeAppearance);
        }
        if (shapeAppearanceOverlay != null) {
            shapeDrawable2.setShapeAppearanceOverlay(shapeAppearanceOverlay);
        }
        shapeDrawable2.setTint(0);
        float surfaceStrokeWidth = strokeWidthDp;
        int surfaceColor = useSurfaceColor ? TileUtils.resolveViewColor(button, R.attr.colorSurface) : 0;
        ShapeDrawableState state2 = shapeDrawable2.shapeState;
        state2.strokeWidth = surfaceStrokeWidth;
        shapeDrawable2.invalidateSelf();
        ColorStateList colorStateList2 = ColorStateList.valueOf(surfaceColor);
        if (state2.strokeColor != colorStateList2) {
            state2.strokeColor = colorStateList2;
            shapeDrawable2.onStateChange(shapeDrawable2.getState());
        }
        // The mask shape is stored in maskDrawable and passed to the ripple as its mask.
        ShapeDrawable shapeDrawable3 = new ShapeDrawable(shapeModel);
        maskDrawable = shapeDrawable3;
        if (shapeAppearance != null) {
            shapeDrawable3.setShapeAppearance(shapeAppearance);
        }
        if (shapeAppearanceOverlay != null) {
            shapeDrawable3.setShapeAppearanceOverlay(shapeAppearanceOverlay);
        }
        shapeDrawable3.setTint(-1);
        ColorStateList sanitizedRipple = RippleColors.sanitize(rippleColor);
        // Index 0 draws first, so the surface layer sits behind the main layer; getLayer relies on
        // these indexes.
        Drawable[] drawableArr = {shapeDrawable2, shapeDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        // The four inset fields set the inset, so they must hold their final values before this
        // runs.
        RippleDrawable rippleDrawable = new RippleDrawable(sanitizedRipple, new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom), maskDrawable);
        this.rippleDrawable = rippleDrawable;
        button.setInternalBackground(rippleDrawable);
        // Elevation and drawable state are applied through getLayer after installation, so they
        // reach the newly stored ripple's main layer.
        shapeDrawable = getLayer(false);
        if (shapeDrawable != null) {
            shapeDrawable.setElevation(elevation);
            shapeDrawable.setState(button.getDrawableState());
        }
    }

    /**
     * Reapplies the shape to both layers and to the ripple's mask without a rebuild;
     * shapeAppearance is used in place of shapeModel when it is set.
     */
    public final void updateShapes() {
        ShapeDrawable shapeDrawable = getLayer(false);
        if (shapeDrawable != null) {
            if (shapeAppearance != null) {
                shapeDrawable.setShapeAppearance(shapeAppearance);
            } else {
                shapeDrawable.setShapeAppearanceModel(shapeModel);
            }
            if (shapeAppearanceOverlay != null) {
                shapeDrawable.setShapeAppearanceOverlay(shapeAppearanceOverlay);
            }
        }
        shapeDrawable = getLayer(true);
        if (shapeDrawable != null) {
            if (shapeAppearance != null) {
                shapeDrawable.setShapeAppearance(shapeAppearance);
            } else {
                shapeDrawable.setShapeAppearanceModel(shapeModel);
            }
            if (shapeAppearanceOverlay != null) {
                shapeDrawable.setShapeAppearanceOverlay(shapeAppearanceOverlay);
            }
        }
        ShapeModelHolder shapeable = null;
        // The mask is found by layer count: index 2 when there are more than two layers, otherwise
        // index 1. With one layer, or no ripple, nothing is updated.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            shapeable = (ShapeModelHolder)(rippleDrawable.getNumberOfLayers() > 2? rippleDrawable.getDrawable(2) : rippleDrawable.getDrawable(1));
        }
        if (shapeable != null) {
            // The model goes to any ShapeModelHolder, but the appearance and overlay only go to a
            // ShapeDrawable.
            shapeable.setShapeAppearanceModel(shapeModel);
            if (shapeable instanceof ShapeDrawable) {
                ShapeDrawable shapeDrawable2 = (ShapeDrawable)shapeable;
                if (shapeAppearance != null) {
                    shapeDrawable2.setShapeAppearance(shapeAppearance);
                }
                if (shapeAppearanceOverlay != null) {
                    shapeDrawable2.setShapeAppearanceOverlay(shapeAppearanceOverlay);
                }
            }
        }
    }

    /**
     * Applies the current stroke width and colours to both layers in place. It does nothing before
     * updateBackground, and it updates the surface layer only when the main layer exists.
     */
    public final void updateStrokeColor() {
        ShapeDrawable shapeDrawable = getLayer(false);
        ShapeDrawable shapeDrawable2 = getLayer(true);
        if (shapeDrawable != null) {
            float strokeWidth = strokeWidthDp;
            ColorStateList colorStateList = strokeColor;
            ShapeDrawableState state = shapeDrawable.shapeState;
            state.strokeWidth = strokeWidth;
            shapeDrawable.invalidateSelf();
            if (state.strokeColor != colorStateList) {
                state.strokeColor = colorStateList;
                shapeDrawable.onStateChange(shapeDrawable.getState());
            }
            if (shapeDrawable2 != null) {
                float surfaceStrokeWidth = strokeWidthDp;
                // colorSurface is resolved again on each call rather than being cached.
                int surfaceColor = useSurfaceColor ? TileUtils.resolveViewColor(button, R.attr.colorSurface) : 0;
                ShapeDrawableState state2 = shapeDrawable2.shapeState;
                state2.strokeWidth = surfaceStrokeWidth;
                shapeDrawable2.invalidateSelf();
                ColorStateList colorStateList2 = ColorStateList.valueOf(surfaceColor);
                if (state2.strokeColor != colorStateList2) {
                    state2.strokeColor = colorStateList2;
                    shapeDrawable2.onStateChange(shapeDrawable2.getState());
                }
            }
        }
    }
}
