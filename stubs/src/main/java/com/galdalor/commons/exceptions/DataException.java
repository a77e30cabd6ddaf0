/*
 * Stand-in for the outside commons library: invalid data, such as a path that leaves its root.
 */
package com.galdalor.commons.exceptions;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
