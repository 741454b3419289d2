/*
 * Keeps a final store and two volatile references, so a write on one thread is visible to readers
 * on others.
 */
package unnamed;

public final class LifecycleHolder {
  public volatile ExecutorHolder viewModel;
  public volatile LifecycleSource lifecycleOwner;
  public final InputFilterManager store;

  public LifecycleHolder(InputFilterManager store) {
    this.store = store;
  }
}
