/*
 * Wraps a jsoup element so that equality and hash depend only on the value of one chosen
 * attribute. Sets of these drop elements that repeat that value, such as links with the same href.
 * getOriginal returns the wrapped element for reinsertion.
 */
package com.galdalor.cxp.rendering.domain.dom;

import org.jsoup.nodes.Element;

public class UniqueElement extends Element {

    private final Element element;
    private final String uniqueAttributeKey;

    public UniqueElement(final Element element, final String uniqueAttributeKey) {
        super(element.tag(), element.baseUri(), element.attributes());
        this.element = element;
        this.uniqueAttributeKey = uniqueAttributeKey;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UniqueElement other = (UniqueElement) o;

        // A missing attribute reads as an empty string, so all elements lacking the key are equal
        // to one another.
        String value = element.attr(uniqueAttributeKey);
        String otherValue = other.attr(uniqueAttributeKey);
        return value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        String value = element.attr(uniqueAttributeKey);
        return value.hashCode();
    }

    public Element getOriginal() {
        return element;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
