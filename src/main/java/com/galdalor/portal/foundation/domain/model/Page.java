package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of a portal; a master page is the template other pages are made from.
 */
@XmlRootElement(name = "page")
public class Page extends BaseContainer {

    private boolean masterPage;

    @Override
    public ItemType getItemType() {
        return ItemType.PAGE;
    }

    @Override
    public void accept(VisitorAdapter visitor) {
        super.accept(visitor);
        visitor.visitPage(this);
    }

    public boolean isMasterPage() {
        return masterPage;
    }

    public void setMasterPage(boolean masterPage) {
        this.masterPage = masterPage;
    }
}
