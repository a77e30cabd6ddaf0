/*
 * Carries the bytes produced by exporting one item, together with the package UUID and the item id
 * and UUID that identify them. The from method builds a bundle directly from the export command
 * that requested the bytes.
 */
package com.galdalor.cxp.provisioning.messaging.exporting;

/**
 * Bundle wrapping the binaries generated from an export process, for a specific package.
 *
 */
public final class ExportBundle {

    private final String packageUuid;
    private final String itemId;
    private final String itemUuid;
    private final byte[] binaries;

    public ExportBundle(String packageUuid, String itemId, String itemUuid,
                        byte[] binaries) {
        this.packageUuid = packageUuid;
        this.itemId = itemId;
        this.itemUuid = itemUuid;
        this.binaries = binaries;
    }

    public static ExportBundle from(ExportItemCommand command, byte[] binaries) {
        // The identifiers come from the command's manifest item, so the bundle names the item the
        // command asked for; a null manifest item throws here.
        ManifestItem manifestItem = command.getManifestItem();
        return new ExportBundle(command.getPackageUuid(), manifestItem.getItemId(), manifestItem.getItemUuid(), binaries);
    }

    public String getPackageUuid() {
        return packageUuid;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemUuid() {
        return itemUuid;
    }

    public byte[] getBinaries() {
        return binaries;
    }
}
