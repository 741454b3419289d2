/*
 * Drives the converter section of the main activity under Robolectric against a stub feed server,
 * whose address is passed in the rateo.api.base system property. Setup waits until the fed EUR
 * rate replaces the built-in one, then opens the converter tab, so every test starts from the
 * feed's prices. Helpers type amounts, pick dropdown items, read the result and meta lines, pull
 * the shared text from the copy chooser and switch to Sheba mode. Most helpers idle the main
 * looper so that posted UI work has run before an assertion reads it. The last test calls the
 * static checksum and parsing helpers directly.
 */
package com.example.widgetbonbast;

import static com.example.widgetbonbast.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.math.BigInteger;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rateo.app.R;
import rateo.stub.FeedServer;
import unnamed.ShebaAccount;

/** The converter section of the main screen (amount, fee, copy, Sheba), fed by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    /**
     * The 22 digits after IR84 are bank code 012, a 0, then account 123456789 left-padded to 18
     * digits.
     */
    private static final String MELLAT_SHEBA = "IR84 0120 0000 0000 0123 4567 89";
    private FeedServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = FeedServer.start(0);
        // Set before the activity is built so its loads go to the stub, and cleared in stop
        // because system properties are shared by the whole JVM.
        System.setProperty("rateo.api.base", server.baseUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The refresh worker applies fx_latest.json (EUR 0.92) over the built-in table (EUR 0.875013).
        for (int i = 0; i < 250 && !Double.valueOf(0.92).equals(activity.getRatesByCode().get("EUR")); i++) {
            Thread.sleep(20);
            idle();
        }
        // Opens the converter section, whose result and meta views the tests read.
        activity.btnBuyTab.performClick();
        idle();
    }

    @After
    public void stop() {
        // The controller is null when the activity failed to build; the server and the property
        // are still cleaned up.
        if (controller != null) MainLooper.destroy(controller);
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    private static void idle() {
        // Advances the paused main looper by 500 ms, running every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void type(String amount) {
        activity.etAmount.setText(amount);
        idle();
    }

    /** Picks an item of a dropdown as its popup list would. */
    private void pick(AutoCompleteTextView field, int position) {
        // A throwaway ListView holding the field's own adapter stands in for the popup list, so
        // the listener gets a parent whose item at each position matches the dropdown. The
        // position doubles as the id, and the clicked view is null.
        ListView list = new ListView(activity);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
        idle();
    }

    private String result() {
        return activity.tvConvertResult.getText().toString();
    }

    private String meta() {
        return activity.tvConvertMeta.getText().toString();
    }

    private String shared() {
        activity.btnCopy.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // chooser started by this click.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the intent wrapped inside the chooser, not on the chooser
        // itself.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void sheba(boolean fromIban) {
        // Sheba mode opens in the account-to-Sheba direction; one swap turns it to
        // Sheba-to-account, as the label checks in the tests show.
        activity.btnModeSheba.performClick();
        if (fromIban) {
            activity.btnShebaSwapMode.performClick();
        }
        idle();
    }

    @Test
    public void convertsUsdToTomanAndEuroWithTheFeedRates() {
        type("100");
        assertEquals("8,200,000 TMN", result()); // toman: the USD tile's sell price, 82,000
        assertEquals("100 USD \u2192 8,200,000 TMN", meta());

        // The index is looked up by code so the test doesn't depend on the dropdown's order; 100
        // USD at 0.92 gives 92 EUR.
        pick(activity.acFxTo, activity.currencyCodes.indexOf("EUR"));
        assertEquals("92 EUR", result());
    }

    @Test
    public void shownResultFollowsTheFreshRatesWithoutRetyping() throws Exception {
        type("37");
        controller.recreate(); // the amount is kept; the built-in table (60,000 TMN per USD) stands until the feeds arrive
        activity = controller.get();
        // 37 × 82,000 = 3,034,000, so this passes only after the fed rate replaces the built-in
        // 60,000 and the kept amount is recalculated with no retyping.
        await(() -> "3,034,000 TMN".equals(result()));
        assertEquals("3,034,000 TMN", result());
    }

    @Test
    public void swapButtonSwapsThePair() {
        // 8,200,000 TMN divided by 82,000 gives 100 USD once the pair is swapped; the grouping
        // commas in the input are accepted.
        type("8,200,000");
        activity.btnFxSwap.performClick();
        idle();
        assertEquals("100 USD", result());
        // After the swap, the from field shows the TMN entry and the amount hint follows the new
        // source currency.
        assertEquals("\ud83c\uddee\ud83c\uddf7  TMN", activity.acFxFrom.getText().toString());
        assertEquals("Amount (TMN)", activity.tilAmount.getHint().toString());
    }

    @Test
    public void feePercentAddsThatPercent() {
        type("100");
        pick(activity.acPercent, 1); // "2"
        // 2% of 8,200,000 is 164,000, giving 8,364,000; the meta's last line spells out that sum.
        assertEquals("8,364,000 TMN", result());
        assertTrue(meta(), meta().endsWith("\n8,200,000 TMN + 2% (164,000 TMN)"));
    }

    @Test
    public void emptyOrNonNumericAmountShowsNoResult() {
        type("100");
        // Clearing the field after a valid amount shows "--", while the meta falls back to the
        // one-unit rate.
        type("");
        assertEquals("--", result());
        assertEquals("1 USD = 82,000 TMN", meta());
        // Trailing letters make the whole input invalid rather than being cut off.
        type("12abc");
        assertEquals("--", result());
    }

    @Test
    public void copyOffersTheConverterText() {
        type("100");
        pick(activity.acPercent, 1);
        String text = shared();
        // The shared text is built line by line, with asterisk and backtick markers around labels
        // and figures, and ends with the app name after a blank line.
        assertTrue(text, text.contains("\ud83d\udd04 Mode: USD \u2794 TMN\n"));
        assertTrue(text, text.contains("*Amount:* 100 USD\n\u2705 *Converted:* `8,200,000` TMN\n"));
        assertTrue(text, text.contains("*Fee (2%):* +164,000 TMN\n\ud83d\udcb0 *Total:* `8,364,000` TMN\n\nRateo"));

        // No bank is picked here, yet the text names Bank Melli Iran, so Sheba mode starts with a
        // bank preselected.
        sheba(false);
        activity.etShebaAccountNumber.setText("123456789");
        text = shared();
        assertTrue(text, text.contains("Mode: Account \u2192 Sheba\n\n\ud83c\udfe6 *Bank: Bank Melli Iran*"));
        assertTrue(text, text.contains("IBAN: IR"));
        activity.etShebaAccountNumber.setText("");
        // With the account cleared, the text keeps its mode header but reports no valid data in
        // place of an IBAN.
        assertTrue(shared().contains("\u26a0\ufe0f Status: No valid data\n\nRateo"));
    }

    @Test
    public void shebaFromBankAndAccount() {
        sheba(false);
        pick(activity.acShebaBank, 3); // Bank Mellat, code 012
        activity.etShebaAccountNumber.setText("123456789");
        assertEquals(MELLAT_SHEBA, result());
        // The rearranged number is the 22 digits after IR84, then the letters as digits, then the
        // check digits 84; ISO 13616 requires this number mod 97 to be 1.
        String digits = MELLAT_SHEBA.replace(" ", "").substring(4) + "1827" + MELLAT_SHEBA.substring(2, 4); // I=18, R=27
        assertEquals(1, new BigInteger(digits).mod(BigInteger.valueOf(97)).intValue());
        assertTrue(meta(), meta().startsWith("Bank: Bank Mellat\nBank code: 012\n"));
        // The account is left-padded with zeros to 18 digits.
        assertTrue(meta(), meta().endsWith("18-digit account: 000000000123456789\nValidation: Valid"));
        assertEquals("Bank Mellat \u2022 012", activity.acShebaBank.getText().toString());
        assertEquals(R.drawable.ic_bank_mellat, shadowOf(activity.ivSelectedShebaBankLogo.getDrawable()).getCreatedFromResId());
        // Switching to the rates tab and back must not reset the Sheba result.
        activity.btnSellTab.performClick(); // back from the rates tab, the Sheba result stands
        idle();
        activity.btnBuyTab.performClick();
        idle();
        assertEquals(MELLAT_SHEBA, result());

        activity.etShebaAccountNumber.setText("");
        assertEquals("--", result());
        assertEquals("Enter an account number", meta());
        // Nineteen digits exceed the 18-digit account width, so the meta reports the length
        // instead of a result.
        activity.etShebaAccountNumber.setText("1234567890123456789");
        assertEquals("Account number is too long", meta());
    }

    @Test
    public void shebaDecodedToBankAndAccount() {
        sheba(true);
        // In the Sheba-to-account direction the result label reads Account, and an empty field
        // shows "--".
        assertEquals("Account", activity.tvResultLabel.getText().toString());
        assertEquals("--", result()); // the empty Sheba field
        activity.etShebaIban.setText(MELLAT_SHEBA);
        // The decoded account drops the padding zeros, and bank code 012 in the Sheba also selects
        // the bank and its logo.
        assertEquals("123456789", result());
        assertTrue(meta(), meta().startsWith("Bank: Bank Mellat\nBank code: 012\n"));
        assertTrue(meta(), meta().endsWith("\nValidation: Valid"));
        assertEquals("012", activity.selectedBank.getCode());
        assertEquals(R.drawable.ic_bank_mellat, shadowOf(activity.ivSelectedShebaBankLogo.getDrawable()).getCreatedFromResId());

        // Changing only the check digits still parses, but the number fails the mod-97 test.
        activity.etShebaIban.setText(MELLAT_SHEBA.replace("IR84", "IR85"));
        assertTrue(meta(), meta().endsWith("\nValidation: Invalid"));
        // Too few digits are rejected before any checksum is computed, with the message shown in
        // the meta line.
        activity.etShebaIban.setText("IR84 0120");
        assertEquals("Sheba must be IR plus 24 digits", meta());
    }

    @Test
    public void mod97AndShebaParseRules() {
        // The published example IR06 2960 0000 0010 0324 2000 01; Persian digits and spaces are normalized.
        assertTrue(MainActivity.isValidIban("IR062960000000100324200001"));
        assertTrue(MainActivity.isValidIban("ir06 \u06F2\u06F9\u06F6\u06F0 0000 0010 0324 2000 01"));
        // Check digits 07 instead of 06 leave a remainder other than 1.
        assertFalse(MainActivity.isValidIban("IR072960000000100324200001"));
        // A GB IBAN fails as well: the validator accepts only the IR form.
        assertFalse(MainActivity.isValidIban("GB82WEST12345698765432"));
        // 123 − 97 = 26, the plain remainder, since a digit-only input is not rearranged.
        assertEquals(26, MainActivity.checksumMod97("123"));
        // Letters map from A = 10 upward.
        assertEquals("1827", MainActivity.toAlphanumericDigits("IR"));

        // Bank code 999 has no entry, and the all-zero account decodes to "0" once the padding is
        // stripped; the result is marked not valid instead of throwing.
        ShebaAccount unknown = activity.parseSheba("IR029990000000000000000000");
        assertEquals("Unknown bank", unknown.getBankName());
        assertEquals("0", unknown.getAccountNumber());
        assertFalse(unknown.isValid());
        // Each bad input trips one check: a DE prefix, then 23 digits instead of 24, then the
        // right length ending in a letter, which passes the length check and fails only the digits
        // rule.
        assertEquals("Sheba must start with IR",
                assertThrows(IllegalArgumentException.class, () -> activity.parseSheba("DE062960000000100324200001")).getMessage());
        assertEquals("Sheba must be IR plus 24 digits",
                assertThrows(IllegalArgumentException.class, () -> activity.parseSheba("IR06296000000010032420000")).getMessage());
        assertEquals("Digits only",
                assertThrows(IllegalArgumentException.class, () -> activity.parseSheba("IR06296000000010032420000A")).getMessage());
    }
}
