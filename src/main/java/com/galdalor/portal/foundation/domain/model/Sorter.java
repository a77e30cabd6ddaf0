package com.galdalor.portal.foundation.domain.model;

/**
 * The order of listed items; a new sorter keeps the store's order.
 */
public class Sorter {
}
