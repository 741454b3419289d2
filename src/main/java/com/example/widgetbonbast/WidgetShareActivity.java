/*
 * Turns a symbol and price from the launching intent into a plain-text share message and opens the
 * system share chooser, with no screen of its own.
 */
package com.example.widgetbonbast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import rateo.app.R;

public final class WidgetShareActivity extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("symbol");
        if (stringExtra == null) {
            stringExtra = "";
        }
        String stringExtra2 = getIntent().getStringExtra("price");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        // The text is a fixed prefix, the symbol, the price and a fixed footer; absent extras
        // leave those spots blank.
        String shareText = "نرخ لحظه\u200cای " + stringExtra + ": " + stringExtra2 + "\n\n" + "دریافت شده از اپلیکیشن @ExampleApp";
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.chooser_share)));
        // Finishes right after launching the chooser.
        finish();
    }
}
