/*
 * Registers an empty web-specific extension for the cache endpoint; it adds no operations.
 */
package com.galdalor.cxp.cache.actuate;

import org.springframework.boot.actuate.endpoint.web.annotation.EndpointWebExtension;

@EndpointWebExtension(endpoint = CacheStatisticsEndpoint.class)
class CacheStatisticsEndpointWebExtension {
}
