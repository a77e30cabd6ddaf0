/*
 * Answers a create-package command for user groups with a fixed manifest that holds one entry. It
 * registers itself under the groups item type, rejects commands without a package UUID, and
 * returns a success reply whose manifest name, item id and item type all equal that type. It does
 * not read any group data; the groups export handler produces the content later, when the item is
 * exported.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportGroupsCommandHandler implements CreatePackageHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(ExportGroupsCommandHandler.class);
    /**
     * The registration key, the manifest name and the single entry's id and type all use this
     * value.
     */
    private static final String TYPE = ProvisionItemTypes.GROUPS_TYPE.getItemType();

    public ExportGroupsCommandHandler(CreatePackageCommandHandler createPackageCommandHandler) {
        // A null dispatcher fails right away with a NullPointerException instead of leaving the
        // handler unregistered.
        Preconditions.checkNotNull(createPackageCommandHandler).register(TYPE, this);
    }

    @Override
    public Reply handle(CreatePackageCommand command) {

        // The failed reply carries a null package UUID, since there is no valid one to report.
        if (StringUtils.isBlank(command.getPackageUuid())) {
            return UpdatePackageReply.failed(null, "Could not handle Command with blank Package UUID");
        }

        LOG.debug("Creating manifest for User Groups; itemType: '{}'", command.getItemType());

        // The manifest never depends on the command's contents: it always holds a single groups
        // entry.
        Manifest manifest = new Manifest(TYPE, Lists.newArrayList(new ManifestItem(TYPE, TYPE)));

        return UpdatePackageReply.success(command.getPackageUuid(), manifest);
    }
}
