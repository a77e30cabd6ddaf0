/*
 * A catalog item kind with no fields beyond Item's, typed as CONTENTTYPE.
 */
package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A content type of the catalog.
 */
@XmlRootElement(name = "contentType")
public class ContentType extends Item {

    @Override
    public ItemType getItemType() {
        return ItemType.CONTENTTYPE;
    }
}
