package unnamed;

import android.view.View;

public final class TranslationUpdater implements Runnable {

    public final boolean preferFirst;
    public final View first, second, target;

    public TranslationUpdater(boolean preferFirst, View first, View second, View target) {
        this.preferFirst = preferFirst;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    @Override
    public void run() {
        // shift the target by the horizontal distance from the first view to the chosen one
        float offset = (preferFirst ? first : second).getLeft() - first.getLeft();
        // With preferFirst the offset is always zero; otherwise it is second's left minus first's,
        // e.g. 120 - 40 = 80.
        target.setTranslationX(offset);
    }
}
