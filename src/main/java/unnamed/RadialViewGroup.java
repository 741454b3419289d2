/*
 * Abstract round clock container built on ConstraintLayout. It inflates its radial layout into
 * itself, paints a fully rounded white shape drawable as its background and reads a clock size
 * from styled attributes. Whenever a child is added or removed it reschedules updateTask on the
 * view's handler. Subclasses supply updateContent, which runs once after inflation.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import rateo.app.R;

public abstract class RadialViewGroup extends ConstraintLayout {
    public int clockSize;
    public final DispatchRunnable updateTask;
    public final ShapeDrawable shapeDrawable;

    public RadialViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.materialClockStyle);
        LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);
        this.shapeDrawable = new ShapeDrawable();
        // Half-size corners on every side give a round background.
        CornerRadius cornerSize = new CornerRadius(0.5F);
        ShapeModelBuilder builder = this.shapeDrawable.drawableState.shapeModel.toBuilder();
        builder.topLeftCornerSize = cornerSize;
        builder.topRightCornerSize = cornerSize;
        builder.bottomRightCornerSize = cornerSize;
        builder.bottomLeftCornerSize = cornerSize;
        this.shapeDrawable.setShapeAppearanceModel(builder.build());
        // -1 is opaque white, 0xFFFFFFFF.
        this.shapeDrawable.setFillColor(ColorStateList.valueOf(-1));
        setBackground(this.shapeDrawable);
        TypedArray styled = context.obtainStyledAttributes(attrs, RadialStyleable.RADIAL_VIEW_GROUP, R.attr.materialClockStyle, 0);
        // Index 0 of the styleable array, read as pixels, defaults to 0 when unset.
        this.clockSize = styled.getDimensionPixelSize(0, 0);
        // This field is still null while the layout inflation above adds children. That is
        // harmless because getHandler returns null until the view is attached, so nothing is
        // posted then.
        this.updateTask = new DispatchRunnable(12,this);
        styled.recycle();
    }

    public abstract void updateContent();

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // ConstraintLayout constraints refer to children by id, so any child without one
        // (View.NO_ID) gets a generated id.
        if (child.getId() == -1) {
            child.setId(View.generateViewId());
        }

        Handler handler = this.getHandler();
        if (handler != null) {
            // Removing before posting coalesces several child changes in one pass into a single
            // run of the task.
            handler.removeCallbacks(this.updateTask);
            handler.post(this.updateTask);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.updateContent();
    }

    @Override
    public final void onViewRemoved(View child) {
        super.onViewRemoved(child);
        Handler handler = this.getHandler();
        if (handler != null) {
            // Removal reschedules the same way as addView, so adds and removes made together still
            // lead to one run.
            handler.removeCallbacks(this.updateTask);
            handler.post(this.updateTask);
        }

    }

    @Override
    public final void setBackgroundColor(int color) {
        // Tints the drawable instead of replacing the background, which keeps the round shape.
        this.shapeDrawable.setFillColor(ColorStateList.valueOf(color));
    }
}
