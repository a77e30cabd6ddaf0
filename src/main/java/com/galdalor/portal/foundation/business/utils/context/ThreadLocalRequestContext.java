package com.galdalor.portal.foundation.business.utils.context;

/**
 * The request context of the current thread; outside design mode unless a request sets it.
 */
public final class ThreadLocalRequestContext {

    private static final ThreadLocal<RequestContext> CONTEXT = ThreadLocal.withInitial(RequestContext::new);

    private ThreadLocalRequestContext() {
    }

    public static RequestContext getContext() {
        return CONTEXT.get();
    }

    public static void clear() {
        CONTEXT.remove();
    }

    /**
     * What the portal knows of the current request.
     */
    public static class RequestContext {

        private boolean designMode;

        public boolean isDesignMode() {
            return designMode;
        }

        public void setDesignMode(boolean designMode) {
            this.designMode = designMode;
        }
    }
}
