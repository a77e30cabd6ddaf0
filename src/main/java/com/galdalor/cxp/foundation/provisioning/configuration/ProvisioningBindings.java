/*
 * Declares the three inbound command channels and three outbound reply channels that Spring Cloud
 * Stream binds when this interface is enabled, with the binder supplying the implementation at
 * runtime. Each channel's binding name is the matching constant, which the annotations reuse so
 * other code can refer to the same string.
 */
package com.galdalor.cxp.foundation.provisioning.configuration;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;

/**
 * Spring cloud streaming interface for subscription channels.
 */
public interface ProvisioningBindings {

    /**
     * Binding names are also the keys under spring.cloud.stream.bindings in configuration, so
     * renaming one changes which destination settings apply.
     */
    String INPUT_CREATE_PACKAGE = "provisioningCreatePackageCommand";
    String INPUT_EXPORT_ITEM = "provisioningExportItemCommand";
    String INPUT_IMPORT_ITEM = "provisioningImportItemCommand";
    
    String OUTPUT_UPDATE_PACKAGE_REPLY = "provisioningUpdatePackageReply";
    String OUTPUT_EXPORT_ITEM_REPLY = "provisioningExportItemReply";
    String OUTPUT_IMPORT_ITEM_REPLY = "provisioningImportItemReply";
    

    @Input(INPUT_CREATE_PACKAGE)
    SubscribableChannel provisioningCreatePackageCommand();

    @Input(INPUT_EXPORT_ITEM)
    SubscribableChannel provisioningExportItemCommand();

    @Input(INPUT_IMPORT_ITEM)
    SubscribableChannel provisioningImportItemCommand();

    @Output(OUTPUT_UPDATE_PACKAGE_REPLY)
    MessageChannel provisioningUpdatePackageReply();

    @Output(OUTPUT_EXPORT_ITEM_REPLY)
    MessageChannel provisioningExportItemReply();

    @Output(OUTPUT_IMPORT_ITEM_REPLY)
    MessageChannel provisioningImportItemReply();

}
