/*
 * Manages portals as items of the item store under the server context. Reads check that the stored
 * item really is a Portal. Updates reuse the stored portal's uuid, and configuration writes load,
 * change and save each portal in turn.
 */
package com.galdalor.portal.foundation.business.service.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.model.ExperienceConfiguration;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.security.Right;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The portals, kept in the {@link ItemStore} under the server context.
 */
@Service
public class PortalBusinessServiceImpl implements PortalBusinessService {

    private final ItemStore store;

    public PortalBusinessServiceImpl(ItemStore store) {
        this.store = store;
    }

    @Override
    public Portal getUntransformedPortal(String portalName) throws ItemNotFoundException {
        // Throws first when nothing of that name exists; the instanceof check then rejects a
        // non-portal item of the same name under the server context.
        Item item = store.get(SERVER_CONTEXT, portalName);
        if (!(item instanceof Portal)) {
            throw new ItemNotFoundException("No portal " + portalName);
        }
        return (Portal) item;
    }

    @Override
    public Portal createPortal(Portal portal) throws FoundationException {
        // Any item of the name under the server context blocks creation, not only a portal.
        if (store.find(SERVER_CONTEXT, portal.getName()).isPresent()) {
            throw new FoundationException("Portal " + portal.getName() + " already exists");
        }
        return (Portal) store.save(SERVER_CONTEXT, portal);
    }

    @Override
    public Portal updatePortal(String portalName, Portal portal) throws FoundationException {
        // The store keys entries by uuid, so saving with the old uuid overwrites the old entry
        // even when portal carries a new name.
        portal.setUuid(getUntransformedPortal(portalName).getUuid());
        return (Portal) store.save(SERVER_CONTEXT, portal);
    }

    @Override
    public void updateRightsForPortal(String portalName, List<Right> rights) throws FoundationException {
        // Goes through getUntransformedPortal so rights are only ever set on an actual portal.
        store.setRights(SERVER_CONTEXT, getUntransformedPortal(portalName).getName(), rights);
    }

    @Override
    public void updateConfigurationForPortals(List<ExperienceConfiguration> configurations)
        throws ItemNotFoundException {
        for (ExperienceConfiguration configuration : configurations) {
            // A name with no portal stops the loop, and the configurations before it stay saved.
            Portal portal = getUntransformedPortal(configuration.getName());
            // Each property becomes a STRING property under its own name, replacing any definition
            // with that name.
            configuration.getConfigurationProperties().forEach(property -> portal.getPropertyDefinitions()
                .put(property.getName(), new ItemProperty(property.getName(), PropertyType.STRING,
                    property.getValue())));
            // The store hands out copies, so changes to portal are kept only once it is saved
            // back.
            store.save(SERVER_CONTEXT, portal);
        }
    }
}
