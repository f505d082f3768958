package com.alvilin.utility.spring;

import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksCallable;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.TeamWorksRunnable;
import com.alvilin.server.PsRegistryConstants;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs work in a Spring transaction on the server's DataSource. A failure rolls the transaction
 * back; checked exceptions reach the caller unwrapped.
 */
public final class ProgrammaticTransactionSupport {
    private static final ProgrammaticTransactionSupport INSTANCE = new ProgrammaticTransactionSupport();

    private ProgrammaticTransactionSupport() {
    }

    public static ProgrammaticTransactionSupport get() {
        return INSTANCE;
    }

    public void execute(Propagation propagation, final TeamWorksRunnable runnable) throws TeamWorksException {
        executeWithLongTimeout(propagation, new TeamWorksCallable<Void, TeamWorksException>() {
            public Void call() throws TeamWorksException {
                runnable.run();
                return null;
            }
        });
    }

    /** Runs the callable without a time limit. */
    @SuppressWarnings("unchecked")
    public <T, E extends Exception> T executeWithLongTimeout(Propagation propagation, final TeamWorksCallable<T, E> callable)
        throws E {
        DataSource dataSource = (DataSource) Registry.getInstance().getObject(PsRegistryConstants.DATA_SOURCE);
        TransactionTemplate template = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
        template.setPropagationBehavior(propagation.value());
        try {
            return template.execute(new TransactionCallback<T>() {
                public T doInTransaction(TransactionStatus status) {
                    try {
                        return callable.call();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new CheckedFailure(e);
                    }
                }
            });
        } catch (CheckedFailure f) {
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
