package unnamed;

import android.view.View;

import com.example.widgetbonbast.MainActivity;

import java.util.Map;

/** A pulse quote row's tap: opens the detail sheet of the row's symbol, if the feed gave one. */
public final class RowClickListener implements View.OnClickListener {
    public final Map details;
    public final String symbol;
    public final MainActivity activity;

    public RowClickListener(Map details, String symbol, MainActivity activity) {
        this.details = details;
        this.symbol = symbol;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PulseDetail detail = (PulseDetail) this.details.get(this.symbol);
        if (detail != null) {
            MainActivity.showDetailSheet(detail, this.activity);
        }
    }
}
