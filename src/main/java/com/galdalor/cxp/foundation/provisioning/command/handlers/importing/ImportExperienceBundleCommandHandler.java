/*
 * Provisions experience-bundle items by handing an already unmarshalled ExportBundle to the import
 * business process. handleItem checks the item's runtime type, and handleImportBundle runs the
 * import. Results follow an Optional convention: an empty value means success, and a present
 * string is the error text returned to the caller. The unmarshaller is only passed to the
 * superclass.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.business.process.ImportBusinessProcess;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * Imports an ExportBundle as it arrives. The template handler also delegates here after renaming
 * the bundle.
 */
public class ImportExperienceBundleCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ImportExperienceBundleCommandHandler.class);
    private ImportBusinessProcess importBusinessProcess;

    public ImportExperienceBundleCommandHandler(Unmarshaller unmarshaller, ImportBusinessProcess importBusinessProcess) {
        super(unmarshaller);

        this.importBusinessProcess = importBusinessProcess;
        // The handler declares a single supported item type, the experience bundle, through the
        // inherited supportedItemTypes field.
        supportedItemTypes = Collections.singletonList(ProvisionItemTypes.EXPERIENCE_BUNDLE.getItemType());
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");

        // A non-bundle item is answered with a message naming its runtime class rather than an
        // exception. For example, a Link item gives "Wrong item type in command, actual type is
        // Link".
        if (!(item instanceof ExportBundle)) {
            return Optional.of("Wrong item type in command, actual type is " + item.getClass().getSimpleName());
        }

        return handleImportBundle((ExportBundle) item);
    }

    /**
     * Only ImportException becomes a message, prefixed with its simple class name, e.g. "Error in
     * importing experience bundle: ImportException:<message>". Other exceptions reach the caller.
     */
    private Optional<String> handleImportBundle(ExportBundle bundle) {
        try {
            importBusinessProcess.importBundle(bundle);
        } catch (ImportException e) {

            LOG.error("Import experience bundle failed. Check portal logs", e);

            return Optional.of(String.format("Error in importing experience bundle: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }

        // Reached only when importBundle returned normally, so an empty Optional reports success.
        return Optional.empty();
    }
}
