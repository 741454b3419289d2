package unnamed;

import com.example.widgetbonbast.RateoHubActivity;
import com.example.widgetbonbast.WidgetConfigActivity;

import kotlin.Unit;

/**
 * Every kind stores its argument into holder.value and returns ResultUnit.INSTANCE. Kinds 0 to 2
 * read RateoHubActivity, while 3 and any other kind read WidgetConfigActivity.
 */
public final class FlagSetterFunction implements BooleanConsumer {

    public final int kind;
    public final BooleanHolder holder;

    public FlagSetterFunction(BooleanHolder holder, int kind) {
        super();

        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object accept(Object o) {

        final Unit unit = Unit.INSTANCE;
        // The unboxing cast throws before holder changes: ClassCastException for a non-Boolean,
        // NullPointerException for null.
        final boolean flag = (Boolean) o;

        // Each branch reads a static field of the owning activity, which forces its class initialization.
        switch (kind) {

            case 0: {
                int initToken = RateoHubActivity.initToken;
                holder.value = flag;
                return unit;
            }

            case 1: {
                int initToken = RateoHubActivity.initToken;
                holder.value = flag;
                return unit;
            }

            case 2: {
                int initToken = RateoHubActivity.initToken;
                holder.value = flag;
                return unit;
            }

            case 3: {
                int initToken = WidgetConfigActivity.initToken;
                holder.value = flag;
                return unit;
            }

            case 4: {
                int initToken = WidgetConfigActivity.initToken;
                holder.value = flag;
                return unit;
            }

            default: {
                int initToken = WidgetConfigActivity.initToken;
                holder.value = flag;
                return unit;
            }
        }
    }
}
