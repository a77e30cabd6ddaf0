package com.galdalor.cxp.rendering.domain.events;

/**
 * Represents a base type for all events being emitted.
 */
public interface Event {

}
