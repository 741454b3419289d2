package unnamed;

import android.content.Intent;
import android.view.View;

/** The tile's corner button: in hide mode it hides the tile, otherwise it shares the rate as text. */
public final class ActionClickListener implements View.OnClickListener {
    public final RateTileHolder holder;
    public final boolean hideMode;
    public final Tile tile;

    public ActionClickListener(RateTileHolder holder, boolean hideMode, Tile tile) {
        this.holder = holder;
        this.hideMode = hideMode;
        this.tile = tile;
    }

    @Override
    public void onClick(View view) {
        if (this.hideMode) {
            this.holder.colorResolver.invoke(this.tile);
            return;
        }
        String text = this.holder.titleView.getText() + " " + this.holder.codeView.getText() + ": "
                + this.holder.mainValueView.getText() + " " + this.holder.unitView.getText();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        view.getContext().startActivity(Intent.createChooser(send, null));
    }
}
