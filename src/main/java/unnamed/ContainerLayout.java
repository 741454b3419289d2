/*
 * Concrete ContainerLayoutBase with no behaviour of its own; both constructors just delegate.
 */
package unnamed;

public class ContainerLayout extends ContainerLayoutBase {
    public ContainerLayout() {}

    public ContainerLayout(Provider layoutResProvider) {
        super(layoutResProvider);
    }
}
