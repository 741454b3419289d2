package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
        super();
    }

    @Override  // android.view.ViewOutlineProvider
    public void getOutline(View view, Outline outline) {
        ChipDrawable drawable = this.chip.chipDrawable;
        if(drawable != null) {
            drawable.getOutline(outline);
            return;
        }
        // Without a drawable the outline is fully transparent, so the chip casts no shadow.
        outline.setAlpha(0.0f);
    }
}
