/*
 * ConstraintLayout helper that can push its own visibility and elevation onto the views it
 * references. init reads two flags from the layout attributes, and onAttachedToWindow then copies
 * the helper's visibility to each referenced view and adds its elevation to their translationZ.
 * setElevation and setVisibility call updatePreLayout when the parent is a ConstraintLayout, just
 * as onPreLayout does. Subclasses supply applyToLayout.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ElevationAwareConstraintHelper extends ConstraintHelperBase {
    /**
     * Set only from the layout attributes in init, so both flags stay false when the view is
     * created with no AttributeSet.
     */
    public boolean applyVisibility;
    public boolean applyElevation;

    public ElevationAwareConstraintHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onPreLayout(ConstraintLayout container) {
        updatePreLayout(container);
    }

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ConstraintAttrs.LAYOUT);
            int N = a.getIndexCount();

            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                // Compares the index values returned by getIndex; every other attribute is
                // ignored.
                if (attr == 6) {
                    applyVisibility = true;
                } else if (attr == 22) {
                    applyElevation = true;
                }
            }
            // The TypedArray is recycled once all indices have been read, as its API requires.
            a.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Nothing is applied unless a flag is set and the parent is a ConstraintLayout.
        if (applyVisibility || applyElevation) {
            final ViewParent parent = getParent();

            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout container = (ConstraintLayout) parent;

                final int visibility = getVisibility();
                final float elevation = getElevation();

                for (int i = 0; i < referencedCount; i++) {
                    final int referencedId = referencedIds[i];
                    final View view = (View) container.b.get(referencedId);

                    // Ids that have no matching view are skipped.
                    if (view != null) {
                        if (applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        // Elevation is added to the existing translationZ, so a view at 2 under a
                        // helper with elevation 4 ends at 6; zero or negative elevation adds
                        // nothing.
                        if (applyElevation && elevation > 0) {
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);

        final ViewParent parent = getParent();

        if (parent != null && parent instanceof ConstraintLayout) {
            updatePreLayout((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        final ViewParent parent = getParent();

        if (parent != null && parent instanceof ConstraintLayout) {
            updatePreLayout((ConstraintLayout) parent);
        }
    }

    public abstract void applyToLayout(
            LayoutState state,
            int layoutDirection,
            int flags
    );
}
