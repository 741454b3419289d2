/*
 * Handles a dropdown selection for MainActivity, with selector choosing which field the chosen
 * position sets: 0 the bank, 1 the fee percent, 2 the source currency, any other value the target
 * currency. Each branch writes its field and then asks the activity to recompute its result.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.example.widgetbonbast.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import rateo.app.R;

public final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final int selector;

    public SpinnerItemClickListener(int i, MainActivity mainActivity) {
        this.selector = i;
        this.activity = mainActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        Double dT;
        switch (this.selector) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i2 = MainActivity.globalState;
                Object itemAtPosition = adapterView.getItemAtPosition(i);
                // Uses the adapter's own item when it is a BankInfo, otherwise the bankOptions
                // entry at the same position; an out-of-range position leaves selectedBank null.
                BankInfo selectedItem = itemAtPosition instanceof BankInfo ? (BankInfo) itemAtPosition : null;
                if (selectedItem == null) {
                    selectedItem = (BankInfo) CollectionsKt.getOrNull(mainActivity.bankOptions, i);
                }
                mainActivity.selectedBank = selectedItem;
                mainActivity.updateShebaBank();
                mainActivity.convertSheba();
                break;
            case 1:
                MainActivity mainActivity2 = this.activity;
                String str = (String) CollectionsKt.getOrNull(mainActivity2.quickAmountOptions, i);
                if (str != null) {
                    // An option that does not parse as a number sets feePercent to null; "0.5"
                    // sets it to 0.5.
                    dT = StringsKt.toDoubleOrNull(str);
                } else {
                    dT = null;
                }
                mainActivity2.feePercent = dT;
                mainActivity2.updateConvertResult();
                break;
            case 2:
                MainActivity mainActivity3 = this.activity;
                List currencyCodes = mainActivity3.currencyCodes;
                // A position outside currencyCodes falls back to "USD"; the target-currency branch
                // below falls back to "TMN" the same way.
                mainActivity3.fromCurrency = (String) (i >= 0 && i < currencyCodes.size() ? currencyCodes.get(i) : "USD");
                TextInputLayout textInputLayout = mainActivity3.tilAmount;
                // tilAmount is a Kotlin lateinit field, so reading it before it is set throws
                // rather than yielding null.
                if (textInputLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tilAmount");
                    throw null;
                }
                // The hint is rebuilt with the new currency code, so it must follow the
                // fromCurrency assignment.
                textInputLayout.setHint(mainActivity3.getString(R.string.hint_amount_dynamic, mainActivity3.fromCurrency));
                mainActivity3.updateConvertResult();
                break;
            default:
                MainActivity mainActivity4 = this.activity;
                List codes = mainActivity4.currencyCodes;
                mainActivity4.toCurrency = (String) (i >= 0 && i < codes.size() ? codes.get(i) : "TMN");
                mainActivity4.updateConvertResult();
                break;
        }
    }
}
