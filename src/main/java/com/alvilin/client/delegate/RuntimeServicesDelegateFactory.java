/*
 * Builds a java.lang.reflect.Proxy around a new RuntimeServicesCore on each newInstance call and
 * routes every interface call to the core's public method of the same name and parameter types.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.runtime.RuntimeServicesCore;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;
import com.alvilin.utility.spring.TransactionType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Hands out the runtime services; each call runs in the transaction its core method's TransactionType names. */
public final class RuntimeServicesDelegateFactory {
    private static final RuntimeServicesDelegateFactory INSTANCE = new RuntimeServicesDelegateFactory();

    public static RuntimeServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public RuntimeServicesDelegate newInstance() {
        final RuntimeServicesCore core = new RuntimeServicesCore();
        return (RuntimeServicesDelegate) Proxy.newProxyInstance(RuntimeServicesDelegate.class.getClassLoader(),
            new Class<?>[] { RuntimeServicesDelegate.class }, (proxy, method, args) -> {
                // Looked up on every call; if the core lacks a public method with these parameter
                // types, getMethod throws NoSuchMethodException.
                Method target = RuntimeServicesCore.class.getMethod(method.getName(), method.getParameterTypes());
                TransactionType type = target.getAnnotation(TransactionType.class);
                // Without the annotation the core method runs directly, with no transaction
                // handling by this proxy.
                if (type == null) {
                    return invoke(core, target, args);
                }
                // The annotation's propagation is applied and the call runs with the long timeout.
                return ProgrammaticTransactionSupport.get().executeWithLongTimeout(type.propagation(),
                    () -> invoke(core, target, args));
            });
    }

    private static Object invoke(RuntimeServicesCore core, Method method, Object[] args) throws Exception {
        try {
            return method.invoke(core, args);
        } catch (InvocationTargetException e) {
            // Unwraps the core's own exception so callers see it instead of
            // InvocationTargetException; Errors are rethrown separately because they are not
            // Exceptions.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }
}
