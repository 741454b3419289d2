/*
 * Bound one-argument function whose invoke runs one of five jobs against the bound receiver,
 * chosen by value. Value 2 hides a rate tile in MainActivity. It copies the current tile keys,
 * saves the adapter's tile order and an edited flag, and asks TileUtils to hide the tile. It then
 * either shows a message that one tile must stay, or refreshes the tiles and offers undo in a
 * message bar. The other values snapshot an observer registry, pass an error to an ErrorHandler,
 * or look a string up in SourceRegistry in one of two ways.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.example.widgetbonbast.MainActivity;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import rateo.app.R;

public final class TileHideAction extends BoundFunctionReference implements SingleArgFunction {
    public final int value;

    public TileHideAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int value) {
        super(arity, receiver, owner, name, signature, flags);
        this.value = value;
    }

    @Override
    public final Object invoke(Object object) {
        int i = this.value;
        UnitValue unit = UnitValue.INSTANCE;
        Object object2 = this.receiver;
        switch (i) {
            case 0: {
                Set set = (Set) object;
                set.getClass();
                ObserverRegistry registry = (ObserverRegistry) object2;
                ReentrantLock reentrantLock = registry.lock;
                // The lock is held only while the observers are copied to a list; the copy is
                // iterated after the unlock.
                reentrantLock.lock();
                Iterable snapshot;
                try {
                    snapshot = CollectionUtils.toList(registry.observers.values());
                } finally {
                    reentrantLock.unlock();
                }
                Iterator it = snapshot.iterator();
                if (it.hasNext()) {
                    ((RegisteredObserver) it.next()).getClass();
                    throw null;
                }
                return unit;
            }
            case 1: {
                Throwable th = (Throwable) object;
                ((ErrorHandler) object2).handleError(th);
                return unit;
            }
            case 2: {
                RateTile tile = (RateTile) object;
                tile.getClass();
                MainActivity mainActivity = (MainActivity) object2;
                int classInit = MainActivity.CLASS_INIT;
                Iterable rateTiles = mainActivity.rateTiles;
                // The keys as they were before hiding. This same list is passed both to
                // setTileVisible and to TileUndoAction.
                ArrayList arrayList = new ArrayList<>(IterableUtils.sizeOrDefault(rateTiles));
                for (RateTile candidate : (Iterable<RateTile>) rateTiles) {
                    arrayList.add(candidate.key);
                }
                TileAdapter adapter = mainActivity.adapter;
                if (adapter == null) {
                    // A lateinit property that was never set raises the uninitialized-property
                    // error here.
                    KotlinChecks.throwUninitialized("adapter");
                    throw null;
                }
                ArrayList ids = adapter.getIds();
                // The adapter's current ids are saved comma-joined; for example, ids a, b and c
                // are stored as "a,b,c". This happens before the visibility change, whatever its
                // outcome.
                mainActivity.uiPrefs().edit().putString(mainActivity.tileOrderKey, CollectionUtils.joinToString(ids, ",", null, null, null, 62)).apply();
                mainActivity.uiPrefs().edit().putBoolean(mainActivity.tileOrderEditedKey, true).apply();
                // A false result means the tile was not hidden, and only the message that one tile
                // must be kept is shown.
                if (!TileUtils.setTileVisible(mainActivity, tile.key, false, arrayList)) {
                    View view = mainActivity.recyclerView;
                    if (view == null) {
                        KotlinChecks.throwUninitialized("rv");
                        throw null;
                    }
                    int[] styleAttrs = MessageBar.BUTTON_STYLE_ATTRS;
                    MessageBar.make(view, view.getResources().getText(R.string.rates_keep_one_tile), -1).show();
                } else {
                    // After a successful hide, the revision is read again from the visibility
                    // prefs file (mode 0 is MODE_PRIVATE) before the tiles are refreshed.
                    mainActivity.visibilityRevision = mainActivity.getSharedPreferences("rate_tiles_visibility_v1", 0).getInt("revision", 0);
                    mainActivity.refreshTiles();
                    RecyclerView view2 = mainActivity.recyclerView;
                    if (view2 == null) {
                        KotlinChecks.throwUninitialized("rv");
                        throw null;
                    }
                    MessageBar messageBar = MessageBar.make(view2, mainActivity.getString(R.string.rates_tile_hidden, tile.title), 0);
                    TileUndoAction onUndo = new TileUndoAction(mainActivity, tile, arrayList, 0);
                    CharSequence charSequence = messageBar.context.getText(R.string.action_undo);
                    Button messageView = ((SnackbarContentLayout) messageBar.view.getChildAt(0)).getActionView();
                    // An empty action label hides the button (8 is View.GONE) and clears its
                    // listener. Otherwise the button is shown (0 is View.VISIBLE) and clicks go
                    // through a ClickDispatcher to the undo action.
                    if (TextUtils.isEmpty(charSequence)) {
                        messageView.setVisibility(8);
                        messageView.setOnClickListener(null);
                        messageBar.hasAction = false;
                    } else {
                        messageBar.hasAction = true;
                        messageView.setVisibility(0);
                        messageView.setText(charSequence);
                        messageView.setOnClickListener(new ClickDispatcher(8, messageBar, onUndo));
                    }
                    messageBar.show();
                }
                return unit;
            }
            case 3: {
                String str2 = (String) object;
                str2.getClass();
                ((SourceRegistry) object2).getClass();
                return SourceRegistry.lookup(str2);
            }
            default: {
                String str3 = (String) object;
                str3.getClass();
                ((SourceRegistry) object2).getClass();
                return SourceRegistry.lookupAlternate(str3);
            }
        }
    }
}
