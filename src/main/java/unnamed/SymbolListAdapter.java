package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the symbol labels in the platform's choice rows, with light text on the dark screen. It
 * keeps the given list, so refilling that list and calling notifyDataSetChanged updates the rows.
 */
public final class SymbolListAdapter extends ArrayAdapter {
    public SymbolListAdapter(Context context, int itemLayout, List labels) {
        super(context, itemLayout, labels);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row).setTextColor(Color.parseColor("#F8FAFC"));
        return row;
    }
}
