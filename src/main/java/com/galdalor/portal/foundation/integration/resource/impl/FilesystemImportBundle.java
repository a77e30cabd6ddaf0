package com.galdalor.portal.foundation.integration.resource.impl;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import java.io.File;

/**
 * An item unpacked into a folder, ready to be imported under a context item.
 */
public class FilesystemImportBundle {

    private final File directory;
    private final String contextItemName;
    private final BundledItem bundledItem;

    public FilesystemImportBundle(File directory, String contextItemName, BundledItem bundledItem) {
        this.directory = directory;
        this.contextItemName = contextItemName;
        this.bundledItem = bundledItem;
    }

    public File getDirectory() {
        return directory;
    }

    public String getContextItemName() {
        return contextItemName;
    }

    public BundledItem getBundledItem() {
        return bundledItem;
    }

    /**
     * The item that the bundle's model holds.
     */
    public static class BundledItem {

        private final Item item;

        public BundledItem(Item item) {
            this.item = item;
        }

        public Item getItem() {
            return item;
        }
    }
}
