/*
 * Runs callables in a Spring TransactionTemplate over the registry's DataSource, with a chosen
 * propagation. Checked exceptions cannot leave the template's callback, so inside they are wrapped
 * in CheckedFailure and outside they are unwrapped. The wrapper is a RuntimeException, which makes
 * the template roll back, and the caller then sees the original exception of type E.
 */
package com.alvilin.utility.spring;

import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksCallable;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.TeamWorksRunnable;
import com.alvilin.server.PsRegistryConstants;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.support.TransactionTemplate;

/** Runs work in a Spring transaction; a failure rolls it back, checked exceptions reach the caller unwrapped. */
public final class ProgrammaticTransactionSupport {
    private static final ProgrammaticTransactionSupport INSTANCE = new ProgrammaticTransactionSupport();

    private ProgrammaticTransactionSupport() {
    }

    public static ProgrammaticTransactionSupport get() {
        return INSTANCE;
    }

    public void execute(Propagation propagation, TeamWorksRunnable runnable) throws TeamWorksException {
        // Adapts the runnable to a callable that returns null, so both entry points share one
        // transaction path.
        this.<Void, TeamWorksException>executeWithLongTimeout(propagation, () -> {
            runnable.run();
            return null;
        });
    }

    /** Without a time limit. */
    @SuppressWarnings("unchecked")
    public <T, E extends Exception> T executeWithLongTimeout(Propagation propagation, TeamWorksCallable<T, E> callable)
        throws E {
        DataSource dataSource = (DataSource) Registry.getInstance().getObject(PsRegistryConstants.DATA_SOURCE);
        // Each call gets a new template and transaction manager. The propagation decides whether
        // the work joins a transaction already bound to this DataSource or starts a new one.
        TransactionTemplate template = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
        template.setPropagationBehavior(propagation.value());
        try {
            return template.execute(status -> {
                try {
                    return callable.call();
                } catch (RuntimeException e) {
                    // Runtime exceptions pass through unchanged and roll the transaction back.
                    throw e;
                } catch (Exception e) {
                    throw new CheckedFailure(e);
                }
            });
        } catch (CheckedFailure f) {
            // Unchecked cast: only exceptions the callable throws are wrapped, so the cause has
            // the type E that the callable declared.
            throw (E) f.getCause();
        }
    }

    /** Carries a checked exception out of the transaction callback. */
    private static class CheckedFailure extends RuntimeException {
        CheckedFailure(Exception cause) {
            super(cause);
        }
    }
}
