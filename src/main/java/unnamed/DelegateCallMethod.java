package unnamed;

import java.io.Serializable;

/**
 * The delegate field is transient, so serialization skips it. The other fields describe the call
 * and are kept.
 */
public abstract class DelegateCallMethod implements Delegate, Serializable {

    public transient Delegate delegate;

    public final Object target;
    public final Class returnType;
    public final String baseUrl;
    public final String pathTemplate;
    public final boolean isSuspend;

    public DelegateCallMethod(
            Object target,
            Class returnType,
            String baseUrl,
            String pathTemplate,
            boolean isSuspend
    ) {
        super();

        this.target = target;
        this.returnType = returnType;
        this.baseUrl = baseUrl;
        this.pathTemplate = pathTemplate;
        this.isSuspend = isSuspend;
    }

    /**
     * Suspend calls get a SuspendCallAdapter for returnType; all others are looked up by type in
     * AdapterFactory.
     */
    public final CallAdapter createAdapter()
    {
        if (isSuspend) {
            AdapterFactory.factory.getClass();
            return new SuspendCallAdapter(returnType);
        }
        return AdapterFactory.forType(returnType);
    }

    public abstract Delegate resolve();
}
