/*
 * Builds one page tree and checks what each provisioning visitor collects from it. Its manifest
 * entries are compared in order as "itemId:itemType" strings, along with the content references it
 * finds in widget properties. VisualItemAdapter is checked to flatten the same tree by uuid.
 * DomainModelTest also uses the static page() and item() builders.
 */
package com.galdalor.portal.foundation.domain;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.foundation.provisioning.visitor.ItemChildrenVisitor;
import com.galdalor.cxp.foundation.provisioning.visitor.MasterPageVisitor;
import com.galdalor.cxp.foundation.provisioning.visitor.PageChildrenVisitor;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItemAdapter;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A page holding a manageable area (a widget and a nested manageable area) and a plain container
 * (a widget), walked by each visitor.
 */
class ItemVisitorsTest {

    /**
     * Only the banner's image property holds this reference, so each visitor that collects
     * references should find exactly one.
     */
    private static final String REF = "cs:contentRepository:c1";

    /**
     * Built afresh on every call, so no test sees items changed by another.
     */
    static Page page() {
        Widget banner = item(new Widget(), "banner");
        banner.getPropertyDefinitions().put("image", new ItemProperty("image", PropertyType.CONTENT_REF, REF));
        Container inner = item(new Container(), "inner");
        inner.setManageableArea(true);
        Container area = item(new Container(), "area", banner, inner);
        area.setManageableArea(true);
        Container header = item(new Container(), "header", item(new Widget(), "logo"));
        return item(new Page(), "home", area, header);
    }

    /**
     * Sets the name and a uuid of the name plus "-uuid" (e.g. "home-uuid"). Children are added
     * only to a BaseContainer and are dropped for any other item.
     */
    static <T extends Item> T item(T item, String name, Item... children) {
        item.setName(name);
        item.setUuid(name + "-uuid");
        if (item instanceof BaseContainer) {
            ((BaseContainer) item).getChildren().addAll(List.of(children));
        }
        return item;
    }

    @Test
    void itemChildrenVisitorRecordsTheWholeTreeParentsFirst() {
        List<ManifestItem> items = new ArrayList<>();
        page().accept(new ItemChildrenVisitor(items));
        // The page itself ("home") is not recorded, and each container comes before its children.
        assertThat(entries(items)).containsExactly("area:container", "banner:widget", "inner:container",
                "header:container", "logo:widget");
    }

    @Test
    void masterPageVisitorRecordsTheWholeTreeAndItsContentRefs() {
        List<ManifestItem> items = new ArrayList<>();
        Set<ContentReference> refs = new HashSet<>();
        page().accept(new MasterPageVisitor(items, refs));
        // The same five items. refs is a set, so a reference found twice would count once.
        assertThat(entries(items)).hasSize(5);
        assertThat(refs).containsExactly(ContentReference.create(REF));
    }

    @Test
    void pageChildrenVisitorRecordsManageableAreasOnce() {
        List<ManifestItem> items = new ArrayList<>();
        Set<ContentReference> refs = new HashSet<>();
        page().accept(new PageChildrenVisitor(items, refs));
        // Only the manageable area's subtree is recorded. header is not manageable, so it and logo
        // are skipped, and the nested area inner is recorded once.
        assertThat(entries(items)).containsExactly("area:container", "banner:widget", "inner:container");
        assertThat(refs).containsExactly(ContentReference.create(REF));
    }

    @Test
    void visualItemAdapterConvertsTheTree() {
        VisualItem visualItem = VisualItemAdapter.convert(page());
        // Pre-order by uuid, starting with the page itself, unlike the visitors.
        assertThat(visualItem.toFlatList().stream().map(VisualItem::id))
                .containsExactly("home-uuid", "area-uuid", "banner-uuid", "inner-uuid", "header-uuid", "logo-uuid");
    }

    private static List<String> entries(List<ManifestItem> items) {
        // The itemId here equals the item's name, giving entries such as "area:container".
        return items.stream().map(i -> i.getItemId() + ":" + i.getItemType()).collect(Collectors.toList());
    }
}
