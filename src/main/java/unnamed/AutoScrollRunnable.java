package unnamed;

/**
 * DispatchRunnable's case 14, moved here whole under the name TickerView uses: posted 900 ms after a slow
 * release or a cancelled drag of the ticker, it ends the drag and resumes auto-scroll from where the content was
 * left.
 */
public final class AutoScrollRunnable implements Runnable {
    public final int value;
    public final Object data;

    public AutoScrollRunnable(int value, Object data) {
        this.value = value;
        this.data = data;
    }

    @Override
    public void run() {
        TickerView tickerView = (TickerView) data;
        tickerView.dragging = false;
        tickerView.updateAutoScroll(false);
    }
}
