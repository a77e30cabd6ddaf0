/*
 * Turns a portal Item tree into VisualItems by letting a visitor copy the item's fields into a
 * fresh VisualItemBuilder and then building it. Pages and containers convert each child with a
 * recursive convert call, so every child gets its own builder and the parent receives the built
 * child list.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;
import com.galdalor.portal.foundation.domain.model.Container;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class VisualItemAdapter {

    public static VisualItem convert(final Item item) {

        final VisualItemBuilder builder = new VisualItemBuilder();
        // The visit methods the item invokes through accept fill the builder; build() then chooses
        // Page or Widget from the copied type.
        item.accept(new VisualItemConverterVisitor(builder));

        return builder.build();
    }

    static class VisualItemConverterVisitor extends VisitorAdapter {
        private final VisualItemBuilder builder;

        public VisualItemConverterVisitor(final VisualItemBuilder builder) {
            this.builder = builder;
        }

        public void visitItem(final Item item) {

            builder.withId(item.getUuid());
            builder.withName(item.getName());
            builder.withDirection(item.getDirection());
            builder.withType(item.getType());
            builder.withLocale(item.getLocale());
            builder.withContextItemName(item.getContextItemName());

            // Without a security profile the builder keeps its default of none.
            if (item.getSecurityProfile() != null) {
                builder.withSecurityProfile(item.getSecurityProfile().name());
            }

            // Tags are keyed by name, so a repeated tag name keeps only the last type.
            item.getTags().forEach(tag -> builder.withTag(tag.getName(), tag.getType()));

            item.getPropertyDefinitions().values().stream().forEach(property -> {

                final String name = property.getName();
                // Null or padded localized values become trimmed strings, null turning into an
                // empty string.
                final String value = StringUtils.trimToEmpty(property.getLocalizedValue());
                final String label = property.getLabel();
                final String viewHint = property.getViewHint();
                // A null localizable flag is stored as an empty string rather than true or false.
                final String localizable = null != property.isLocalizable() ? property.isLocalizable().toString() : StringUtils.EMPTY;
                builder.withProperty(name, value, label, viewHint, localizable);
            });

        }

        public void visitPage(final com.galdalor.portal.foundation.domain.model.Page page) {
            final List<VisualItem> children = new ArrayList<>();
            // Children are converted in the page's iteration order.
            for (final Item item : page.getChildren()) {
                final VisualItem child = VisualItemAdapter.convert(item);
                children.add(child);
            }

            builder.withChildren(children);
        }

        public void visitContainer(final Container container) {
            final List<VisualItem> children = new ArrayList<>();
            for (Item item : container.getChildren()) {
                final VisualItem child = VisualItemAdapter.convert(item);
                children.add(child);
            }

            builder.withChildren(children);
        }
    }
}
