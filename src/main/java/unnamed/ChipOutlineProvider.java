/*
 * Gives a Material Chip view the outline of its ChipDrawable, so shadows and clipping follow the
 * chip's shape.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        super();
        this.chip = chip;
    }

    @Override  // android.view.ViewOutlineProvider
    public void getOutline(View view, Outline outline) {
        ChipDrawable drawable = (ChipDrawable) this.chip.getChipDrawable();
        if(drawable != null) {
            drawable.getOutline(outline);
            return;
        }
        // With no drawable, a zero alpha leaves the outline casting no visible shadow.
        outline.setAlpha(0.0f);
    }
}
