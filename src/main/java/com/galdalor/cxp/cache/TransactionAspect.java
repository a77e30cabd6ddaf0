package com.galdalor.cxp.cache;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Intercept {@link Transactional} methods and based on the (not read-only) annotation Evict the autoflush caches
 * before committing a transaction and as well update the cache key (for other clustered apps).
 */
@Aspect
@Component
public class TransactionAspect extends TransactionSynchronizationAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransactionAspect.class);

    private final AtomicCacheManager atomicCacheManager;

    @Autowired
    public TransactionAspect(AtomicCacheManager atomicCacheManager) {
        this.atomicCacheManager = atomicCacheManager;
    }

    @Around("@annotation(org.springframework.transaction.annotation.Transactional)")
    public Object interceptTransaction(ProceedingJoinPoint joinPoint) throws Throwable {

        // join point, proceed first
        Object proceed = joinPoint.proceed();

        try {
            if (shouldFlush(joinPoint)) {
                LOGGER.trace("Flushing caches after execution of Transactional method");
                // Inside an active transaction, eviction and the key update are deferred to
                // beforeCommit, so a rollback skips both.
                if (TransactionSynchronizationManager.isSynchronizationActive()) {
                    TransactionSynchronizationManager.registerSynchronization(this);
                } else {
                    // no active synchronization, flush immediately
                    beforeCommit(false);
                }
            }
        } catch (Exception e) {
            // log but do not propagate the exception
            LOGGER.info("Failed to determine if caches should be flushed, forcing eviction ...", e);
            // This fallback evicts only the auto-flush caches and does not update the cache key,
            // so other instances get no signal. The method's result is still returned.
            atomicCacheManager.evictAutoFlushCaches();
        }

        return proceed;

    }

    private boolean shouldFlush(ProceedingJoinPoint joinPoint) throws NoSuchMethodException, SecurityException {

        if (!atomicCacheManager.isEnabled()) {
            return false;
        }

        // look up the method on the target class, since the annotation of an implementation
        // normally differs from the interface one the signature refers to

        Method signature = ((MethodSignature) joinPoint.getSignature()).getMethod();
        // getMethod finds only public methods; a non-public target throws NoSuchMethodException
        // and ends in the fallback above.
        Method method = joinPoint.getTarget().getClass().getMethod(signature.getName(), signature.getParameterTypes());

        Transactional transaction = method.getAnnotation(Transactional.class);

        if (transaction != null && !transaction.readOnly()) {
            return true;
        }

        return false;

    }

    /**
     * Mark entries as stale
     */
    @Override
    public void beforeCommit(boolean readOnly) {

        // Spring passes readOnly = true for read-only transactions; those leave the caches and the
        // key untouched.
        if (!readOnly) {
            atomicCacheManager.evictAutoFlushCaches();
            atomicCacheManager.updateCacheKey();
        }

    }

}
