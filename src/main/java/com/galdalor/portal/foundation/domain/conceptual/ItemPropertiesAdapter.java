/*
 * Converts an item's name-keyed property map to a plain list that JAXB can write as repeated
 * property elements, and turns that list back into a map.
 */
package com.galdalor.portal.foundation.domain.conceptual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes an item's properties map as a list of property elements, and reads it back keyed by name.
 */
public class ItemPropertiesAdapter extends XmlAdapter<ItemPropertiesAdapter.Properties, Map<String, ItemProperty>> {

    @Override
    public Map<String, ItemProperty> unmarshal(Properties properties) {
        Map<String, ItemProperty> map = new LinkedHashMap<>();
        for (ItemProperty property : properties.property) {
            // A repeated name overwrites the earlier property but keeps the first one's position,
            // as LinkedHashMap does on re-insert.
            map.put(property.getName(), property);
        }
        return map;
    }

    @Override
    public Properties marshal(Map<String, ItemProperty> map) {
        Properties properties = new Properties();
        // Only the values are written, in map order; a key that differs from its property's name
        // does not survive a round trip.
        properties.property.addAll(map.values());
        return properties;
    }

    public static class Properties {
        @XmlElement
        private List<ItemProperty> property = new ArrayList<>();
    }
}
