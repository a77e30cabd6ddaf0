/*
 * Declares the message channels for provisioning: three input channels receive create-package,
 * provision-item and export-item commands, and three output channels carry their replies, with
 * create-package answered on updatePackageReply. The string constants are the binding names that
 * the listeners reuse in their @StreamListener and @SendTo annotations, so both sides name the
 * same channel.
 */
package com.galdalor.cxp.provisioning.stream.bindings;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;

public interface ProvisioningBindings {
    String CREATE_PACKAGE = "createPackage";

    String UPDATE_PACKAGE_REPLY = "updatePackageReply";

    String PROVISION_ITEM = "provisionItem";
    String PROVISION_ITEM_REPLY = "provisionItemReply";

    String EXPORT_ITEM = "exportItem";
    String EXPORT_ITEM_REPLY = "exportItemReply";

    @Input(CREATE_PACKAGE)
    SubscribableChannel createPackage();

    @Output(UPDATE_PACKAGE_REPLY)
    MessageChannel updatePackageReply();

    @Input(PROVISION_ITEM)
    SubscribableChannel provisionItem();

    @Output(PROVISION_ITEM_REPLY)
    MessageChannel provisionItemReply();

    @Input(EXPORT_ITEM)
    SubscribableChannel exportItem();

    @Output(EXPORT_ITEM_REPLY)
    MessageChannel exportItemReply();
}
