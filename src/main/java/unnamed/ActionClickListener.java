package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * The tile's corner button: in hide mode it hides the tile, otherwise it shares the rate as text.
 * Kind 7, an update's download button: opens the first download link.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final RateTileHolder holder;
    public final boolean hideMode;
    public final Tile tile;
    public final Activity activity;
    public final UpdateInfo info;

    public ActionClickListener(RateTileHolder holder, boolean hideMode, Tile tile) {
        this.holder = holder;
        this.hideMode = hideMode;
        this.tile = tile;
        this.activity = null;
        this.info = null;
    }

    public ActionClickListener(int kind, Activity activity, UpdateInfo info) {
        this.holder = null;
        this.hideMode = false;
        this.tile = null;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        if (this.info != null) {
            List links = this.info.getDownloadLinks();
            if (!links.isEmpty()) {
                try {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((StoreLink) links.get(0)).url)));
                } catch (ActivityNotFoundException e) {
                    // No app opens the link: the button does nothing.
                }
            }
            return;
        }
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
