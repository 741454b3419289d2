/*
 * Sorts observer classes into two results: 2, with a list of generated adapter constructors stored
 * in observerCache, or 1. resolveType first looks up a class named after the observer with a
 * _LifecycleAdapter suffix. Failing that, a class with OnEventAnnotation methods is passed to
 * ObserverInfoCache; any other class merges the constructor lists of its LifecycleObserver
 * superclass and interfaces, resolving each recursively. Every answer is memoized in typeCache.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ObserverResolver {
    /**
     * Class to result, 1 or 2; filled for every class resolveType finishes, including the
     * supertypes it resolves recursively.
     */
    public static final HashMap typeCache = new HashMap();
    /**
     * Class to List of adapter constructors; a class has an entry exactly when it resolved to 2,
     * which the reads of a supertype's list depend on.
     */
    public static final HashMap observerCache = new HashMap();

    /**
     * Checked reflection failures from newInstance are rethrown as RuntimeException wrapping the
     * cause.
     */
    public static void instantiate(Constructor constructor, Object observer) {
        try {
            constructor.newInstance(observer);
            throw new ClassCastException();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        }
    }

    // Returns 2 when adapter constructors were cached for the type, 1 otherwise.
    public static int resolveType(Class type) {
        Integer num = (Integer) typeCache.get(type);
        if (num != null) {
            return num.intValue();
        }
        // Local and anonymous classes have no canonical name and resolve to 1 without any lookup.
        String canonicalName = type.getCanonicalName();
        int callbackType = 1;
        if (canonicalName != null) {
            List list = null;
            AccessibleObject constructor;
            try {
                Package pkg = type.getPackage();
                String name = type.getCanonicalName();
                String name2 = pkg != null ? pkg.getName() : "";
                // Example: for nested class a.b.Outer.Inner the package prefix and its dot are cut
                // to give Outer.Inner, dots become underscores, and
                // a.b.Outer_Inner_LifecycleAdapter is looked up; a class in the default package
                // keeps its whole name.
                if (name2.length() != 0) {
                    name = name.substring(name2.length() + 1);
                }
                String adapterName = StringUtils.replace(name, ".", "_", false).concat("_LifecycleAdapter");
                // The adapter must declare a constructor taking the observer type: a missing
                // adapter class falls through to the other checks, but an adapter without that
                // constructor throws RuntimeException.
                constructor = Class.forName(name2.length() != 0 ? name2 + "." + adapterName : adapterName).getDeclaredConstructor(type);
                // setAccessible lets a non-public adapter constructor be invoked reflectively.
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
            } catch (ClassNotFoundException unused) {
                constructor = null;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            if (constructor != null) {
                observerCache.put(type, CoroutineHelpers.listOf(constructor));
                callbackType = 2;
            } else {
                ObserverInfoCache observerInfoCache = ObserverInfoCache.INSTANCE;
                HashMap annotationCache = observerInfoCache.annotationCache;
                // annotationCache remembers per class whether any declared method carries
                // OnEventAnnotation; this code stores only the negative answer and passes the
                // positive case to createInfo.
                Boolean bool = (Boolean) annotationCache.get(type);
                boolean hasLifecycleMethods;
                if (bool == null) {
                    Method[] declaredMethods;
                    try {
                        declaredMethods = type.getDeclaredMethods();
                    } catch (NoClassDefFoundError e2) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e2);
                    }
                    int length = declaredMethods.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            annotationCache.put(type, Boolean.FALSE);
                            hasLifecycleMethods = false;
                            break;
                        }
                        if (declaredMethods[i].getAnnotation(OnEventAnnotation.class) != null) {
                            // An annotated class is passed to createInfo and keeps result 1.
                            observerInfoCache.createInfo(type, declaredMethods);
                            hasLifecycleMethods = true;
                            break;
                        }
                        i++;
                    }
                } else {
                    hasLifecycleMethods = bool.booleanValue();
                }
                // Only a class with neither an adapter nor annotated methods inherits from its
                // supertypes: any LifecycleObserver superclass or interface that resolves to 1
                // makes this class 1 too; otherwise their lists are joined, superclass first.
                if (!hasLifecycleMethods) {
                    Class superclass = type.getSuperclass();
                    if (superclass != null && LifecycleObserver.class.isAssignableFrom(superclass)) {
                        if (resolveType(superclass) == 1) {
                            typeCache.put(type, Integer.valueOf(callbackType));
                            return callbackType;
                        }
                        Object obj = observerCache.get(superclass);
                        // Copying keeps the superclass's cached list unchanged when interface
                        // constructors are appended.
                        list = new ArrayList((Collection) obj);
                    }
                    Class[] interfaces = type.getInterfaces();
                    int length2 = interfaces.length;
                    for (int i2 = 0; i2 < length2; i2++) {
                        Class cls = interfaces[i2];
                        if (cls != null && LifecycleObserver.class.isAssignableFrom(cls)) {
                            if (resolveType(cls) == 1) {
                                typeCache.put(type, Integer.valueOf(callbackType));
                                return callbackType;
                            }
                            if (list == null) {
                                list = new ArrayList();
                            }
                            Object obj2 = observerCache.get(cls);
                            list.addAll((Collection) obj2);
                        }
                    }
                    // list stays null when no supertype is a LifecycleObserver, leaving result 1.
                    if (list != null) {
                        observerCache.put(type, list);
                        callbackType = 2;
                    }
                }
            }
        }
        typeCache.put(type, Integer.valueOf(callbackType));
        return callbackType;
    }
}
