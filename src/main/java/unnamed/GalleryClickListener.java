/*
 * One click handler with two behaviours, chosen by which constructor built it. The Object-typed
 * fields hold different types in each mode and are cast back in onClick. Mode 0 stores the clicked
 * symbol, highlights the matching button in a row of buttons, and refreshes a list. Mode 1 saves a
 * gallery widget's choices to several preference files, covering symbol or watchlist, hero display
 * flags, appearance and refresh policy. It then dismisses the dialog and runs a completion
 * callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.widgetbonbast.RateoHubActivity;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import rateo.app.R;

public final class GalleryClickListener implements View.OnClickListener {
   /**
    * 0 from the first constructor, 1 from the second; onClick treats every value other than 0 as
    * mode 1.
    */
   public final int mode;
   public final ActionHolder state;
   public final String symbol;
   public final RateoHubActivity activity;
   /**
    * In mode 0 these fields hold the button row, item list, search field, list view and filter
    * string. In mode 1, buttonRow, items and label hold three BooleanHolder flags, searchField
    * holds the dialog and listView holds the callback.
    */
   public final Object buttonRow;
   public final Object items;
   public final KeyEvent.Callback searchField;
   public final ActionHolder draft;
   public final Object listView;
   public final Object label;
   public final Set selected;

   public GalleryClickListener(
      ActionHolder state,
      String symbol,
      RateoHubActivity activity,
      LinearLayout buttonRow,
      List items,
      EditText searchField,
      ActionHolder draft,
      ListView listView,
      String label,
      Set selected
   ) {
      super();
      this.mode = 0;
      this.state = state;
      this.symbol = symbol;
      this.activity = activity;
      this.buttonRow = buttonRow;
      this.items = items;
      this.searchField = searchField;
      this.draft = draft;
      this.listView = listView;
      this.label = label;
      this.selected = selected;
   }

   public GalleryClickListener(
      Set selected,
      RateoHubActivity activity,
      String symbol,
      BooleanHolder label,
      BooleanHolder buttonRow,
      BooleanHolder items,
      ActionHolder state,
      ActionHolder draft,
      AlertDialog searchField,
      Function0 listView
   ) {
      super();
      this.mode = 1;
      this.selected = selected;
      this.activity = activity;
      this.symbol = symbol;
      this.label = label;
      this.buttonRow = buttonRow;
      this.items = items;
      this.state = state;
      this.draft = draft;
      this.searchField = searchField;
      this.listView = listView;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0: {
            // Marks the button of the chosen symbol as selected and refreshes the list.
            ViewGroup row = (LinearLayout) this.buttonRow;
            List itemList = (List) this.items;
            EditText input = (EditText) this.searchField;
            ListView list = (ListView) this.listView;
            String filter = (String) this.label;
            ActionHolder holder = this.state;
            // The new symbol is stored before the loop, because each button is compared against
            // holder.value.
            holder.value = this.symbol;
            // Copies the row's children in index order, so a button's position matches an index in
            // itemList.
            IntRange range = RangesKt.until(0, row.getChildCount());
            ArrayList children = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator rangeIterator = range.iterator();

            while (true) {
               IntIterator indexIterator = (IntIterator) rangeIterator;
               if (!indexIterator.hasNext()) {
                  break;
               }

               children.add(row.getChildAt(indexIterator.nextInt()));
            }

            int index = 0;

            for (Object child : children) {
               int nextIndex = index + 1;
               // Guards against index overflow past the int range; a real row never reaches it.
               if (index < 0) {
                  CollectionsKt.throwIndexOverflow();
               }

               // Every child of the row must be a MaterialButton, or this cast throws.
               MaterialButton button = (MaterialButton) (View) child;
               // Finds the first item whose symbol equals the chosen one, or -1 if none matches,
               // in which case no button is selected. For example, with items [A, B, C] and B
               // chosen, selectedIndex is 1, so only the second button is selected.
               Iterator itemIterator = itemList.iterator();
               int selectedIndex = 0;

               while (true) {
                  if (!itemIterator.hasNext()) {
                     selectedIndex = -1;
                     break;
                  }

                  if (Intrinsics.areEqual(((SymbolItem) itemIterator.next()).symbol, holder.value)) {
                     break;
                  }

                  selectedIndex++;
               }

               this.activity.setButtonSelected(button, index == selectedIndex);
               index = nextIndex;
            }

            // The refresh also receives the search field, draft holder, filter and current
            // selection.
            RateoHubActivity.refreshWidgetConfigList(input, this.draft, this.activity, list, filter, holder, this.selected);
            return;
         }
         default: {
            // Saves the chosen settings of a gallery widget.
            BooleanHolder showBuy = (BooleanHolder) this.label;
            BooleanHolder showChange = (BooleanHolder) this.buttonRow;
            BooleanHolder showChart = (BooleanHolder) this.items;
            Dialog dialog = (Dialog) this.searchField;
            Function0 onDone = (Function0) this.listView;
            // With nothing selected, only a toast is shown: nothing is saved and the dialog stays
            // open.
            if (this.selected.isEmpty()) {
               Toast.makeText(this.activity, R.string.widget_watchlist_empty, Toast.LENGTH_SHORT).show();
            } else {
               if (this.symbol.equals("watchlist")) {
                  // Only the first four symbols in the set's iteration order are saved.
                  Checks.saveWatchlist(this.activity, CollectionsKt.take(CollectionsKt.toList(this.selected), 4));
                  this.activity.reloadWatchlist(true);
               } else {
                  // Other widgets keep a single symbol, the first in iteration order, under
                  // gallery_symbol_ plus the widget name.
                  String firstSymbol = (String) CollectionsKt.first(this.selected);
                  this.activity
                     .getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE)
                     .edit()
                     .putString("gallery_symbol_" + this.symbol, firstSymbol)
                     .apply();
                  // Only the hero widget stores the three display flags.
                  if (this.symbol.equals("hero")) {
                     boolean buy = showBuy.value;
                     boolean change = showChange.value;
                     boolean chart = showChart.value;
                     this.activity
                        .getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("hero_show_buy", buy)
                        .putBoolean("hero_show_change", change)
                        .putBoolean("hero_show_chart", chart)
                        .apply();
                  }
               }

               // The holder's appearance is copied first, and its mode, opacity, accent and
               // brightness are then written under the gallery_<name>_ prefix.
               WidgetAppearance previewAppearance = (WidgetAppearance) this.state.value;
               WidgetAppearance appearance = WidgetAppearanceUtils.copyOf(previewAppearance);
               String prefix = "gallery_" + this.symbol + "_";
               this.activity
                  .getSharedPreferences("rateo_widget_appearance_v1", Context.MODE_PRIVATE)
                  .edit()
                  .putString(prefix + "mode", appearance.getMode())
                  .putInt(prefix + "opacity", appearance.getOpacity())
                  .putInt(prefix + "accent", appearance.getAccent())
                  .putInt(prefix + "brightness", appearance.getBrightness())
                  .apply();
               String refreshPolicy = (String) this.draft.value;
               this.activity
                  .getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE)
                  .edit()
                  .putString("gallery_" + this.symbol, !refreshPolicy.equals("manual") ? "hourly" : "manual")
                  .apply();
               // The dialog closes and the callback runs only after all writes are queued.
               dialog.dismiss();
               onDone.invoke();
            }

            return;
         }
      }
   }
}
