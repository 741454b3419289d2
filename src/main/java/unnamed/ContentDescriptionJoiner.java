package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.widgetbonbast.MainActivity;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import rateo.app.R;

/**
 * One-argument callbacks chosen by kind. Kind 1 (MainActivity): a long-pressed tile holder enters
 * the edit mode and starts its drag. Kind 7 (TickerView with a locale): the spoken text of one
 * ticker entry. Kind 9 (RateTileAdapter): whether the tile with the given id shows its back face.
 */
public final class ContentDescriptionJoiner implements Function1 {
    public final int kind;
    public final Object receiver;
    public final Locale locale;

    public ContentDescriptionJoiner(int kind, Object receiver) {
        this(kind, receiver, null);
    }

    public ContentDescriptionJoiner(int kind, Object receiver, Locale locale) {
        this.kind = kind;
        this.receiver = receiver;
        this.locale = locale;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 1: {
                MainActivity activity = (MainActivity) this.receiver;
                if (!activity.isEditMode()) {
                    activity.setEditMode(true);
                    activity.adapter.setHideMode(true);
                    activity.toolbarTitleText.setText(R.string.rates_edit_title);
                    activity.btnThemeWrap.setVisibility(View.GONE);
                }
                activity.itemTouchHelper.startDrag((RecyclerView.ViewHolder) value);
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                ConversionRecord item = (ConversionRecord) value;
                String name = StringsKt.isBlank(item.title) ? item.symbol : item.title;
                return name + " " + item.price + " " + TickerView.formatChange(item.change, this.locale);
            }
            default:
                return ((RateTileAdapter) this.receiver).pinnedIds.contains(value);
        }
    }
}
