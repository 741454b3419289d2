package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KDeclarationContainer;

/**
 * The delegate field is transient, so serialization skips it. The other fields describe the call
 * and are kept.
 */
public abstract class DelegateCallMethod implements KCallable, Serializable {

    public transient KCallable delegate;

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
     * With isSuspend set returnType is taken as a package (a Kotlin file facade); otherwise as a class.
     */
    public final KDeclarationContainer createAdapter()
    {
        if (isSuspend) {
            return Reflection.getOrCreateKotlinPackage(returnType);
        }
        return Reflection.getOrCreateKotlinClass(returnType);
    }

    public abstract KCallable resolve();
}
