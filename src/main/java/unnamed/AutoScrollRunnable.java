package unnamed;

/**
 * Posted 900 ms after a slow release or a cancelled drag of the ticker (kind 14): auto-scroll
 * resumes from where the content was left.
 */
public final class AutoScrollRunnable implements Runnable {
    public final int kind;
    public final TickerView ticker;

    public AutoScrollRunnable(int kind, TickerView ticker) {
        this.kind = kind;
        this.ticker = ticker;
    }

    @Override
    public void run() {
        this.ticker.updateAutoScroll(false);
    }
}
