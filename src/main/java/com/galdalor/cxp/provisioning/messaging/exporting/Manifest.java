/*
 * Holds a named list of manifest items. The same list object passed in is kept and returned, so a
 * caller's later changes to it show through getManifestItems.
 */
package com.galdalor.cxp.provisioning.messaging.exporting;

import java.util.List;

public final class Manifest {

    private final String name;

    private final List<ManifestItem> manifestItems;

    public Manifest(String name, List<ManifestItem> manifestItems) {
        this.name = name;
        this.manifestItems = manifestItems;
    }

    public String getName() {
        return name;
    }

    public List<ManifestItem> getManifestItems() {
        return manifestItems;
    }

}
