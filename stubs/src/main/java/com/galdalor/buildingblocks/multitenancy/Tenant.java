// Stands in for an outside library (the maker's multi-tenancy support).
package com.galdalor.buildingblocks.multitenancy;

/**
 * A tenant, known by its id.
 */
public class Tenant {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
