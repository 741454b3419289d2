package unnamed;

import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

/**
 * appcompat's SearchView query watcher (SearchView.mTextWatcher, which calls SearchView's package-private
 * onTextChanged), moved out of SearchTextWatcher's default kind. Left out of the build: it reads SearchView's
 * private mUserQuery, mVoiceButtonEnabled and mIconified, its package-private mSearchSrcTextView, mGoButton and
 * mVoiceButton, and calls its private updateSubmitButton, updateCloseButton and updateSubmitArea.
 */
final class SearchViewTextWatcher {
    static void onTextChanged(KeyEvent.Callback callback, CharSequence charSequence) {
        SearchView searchView = (SearchView) callback;
        // The query is cached on the view before the buttons are updated from it.
        boolean empty = TextUtils.isEmpty(searchView.mUserQuery = searchView.mSearchSrcTextView.getText());
        searchView.updateSubmitButton(!empty);
        int visibility = 8;
        // The voice button shows only when enabled, expanded and the query is empty; then
        // the go button is hidden. 8 is View.GONE, 0 is View.VISIBLE.
        if (searchView.mVoiceButtonEnabled && !searchView.mIconified && empty) {
            searchView.mGoButton.setVisibility(8);
            visibility = 0;
        }
        searchView.mVoiceButton.setVisibility(visibility);
        searchView.updateCloseButton();
        searchView.updateSubmitArea();
        charSequence.toString();
        return;
    }
}
