/*
 * Renders a widget's template: it cleans the template path, builds a model from the widget's
 * localized properties, reads the template through the root resource reader and renders it twice
 * with ContentRenderer before sanitizing the result. While the model is built, each property is
 * routed by its key prefix. Content-reference keys become the matching Document's content map,
 * taken from the caller's map. Link-reference keys become Link objects looked up by UUID. All
 * other keys are split on dots into nested maps.
 */
package com.galdalor.cxp.old.rendering.contenttemplate;

import com.galdalor.commons.exceptions.DataException;
import com.galdalor.commons.utils.PathUtils;
import com.galdalor.cxp.old.rendering.content.ContentRenderer;
import com.galdalor.cxp.old.rendering.logging.LogEvents;
import com.galdalor.portal.foundation.business.service.LinkBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationIllegalArgumentException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.adapter.PropertyTypeMapper;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.integration.resource.CanonicalPath;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;
import com.galdalor.portal.foundation.integration.resource.content.dto.Document;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Deprecated
@Component("contentTemplateRenderer")
public class ContentTemplateRendererImpl implements ContentTemplateRenderer {
    /**
     * Splits plain property keys into nested-map path segments, for example "header.title" into
     * "header" and "title".
     */
    private static final Pattern DOT = Pattern.compile("\\.");
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentTemplateRendererImpl.class);

    private final ResourceReader resourceReader;
    private final ContentRenderer contentRenderer;
    private final LinkBusinessService linkBusinessService;

    /**
     * Keys starting with a type name plus a dot are routed by type; the part after the prefix
     * becomes the model name.
     */
    private static final String CONTENT_PREFIX = PropertyTypeMapper.getTypeName(PropertyType.CONTENT_REF) + ".";
    private static final String LINKS_PREFIX = PropertyTypeMapper.getTypeName(PropertyType.LINK_REF) + ".";

    @Autowired
    public ContentTemplateRendererImpl(@Qualifier("rootResourceReader") ResourceReader pResourceReader, LinkBusinessService pLinkBusinessService, ContentRenderer contentRenderer) {
        resourceReader = pResourceReader;
        linkBusinessService = pLinkBusinessService;
        this.contentRenderer = contentRenderer;
    }

    /**
     * Render a template of a widget providing the Documents referenced by model
     *
     * @param widget       the widget to be rendered
     * @param templatePath the path to the widget template to be used
     * @param contentItems map with Document with all documents referenced in the widget model
     * @return rendered template
     * @throws Exception if rendering fails
     */
    @Override
    public String render(Widget widget, String templatePath, Map<String, Document> contentItems) throws Exception {
        // Assert.notNull throws IllegalArgumentException, so a null widget or path fails before
        // any lookup.
        Assert.notNull(widget);
        Assert.notNull(templatePath);
        templatePath = normalizePath(templatePath);

        Map<String, Object> outputModel = resolveModel(widget, contentItems);

        String template = resourceReader.readAsString(new CanonicalPath(templatePath));
        // The first pass fills the template from the model.
        String contentTemplateResponse = contentRenderer.renderTemplate(outputModel, template);
        // double rendering
        String secondResponse = contentRenderer.renderTemplate(outputModel, contentTemplateResponse);
        // Sanitizing runs once, only on the output of the second pass.
        return contentRenderer.sanitize(secondResponse);
    }

    private String normalizePath(String templatePath) {
        // cleanPath signals a rejected path with DataException; it is logged as a traversal
        // attempt and rethrown as FoundationIllegalArgumentException, so the reader never sees
        // that path.
        try {
            templatePath = PathUtils.cleanPath(templatePath);

        } catch (DataException e) {
            LOGGER.warn(LogEvents.PATH_TRAVERSAL_ATTEMPT, templatePath, e);
            throw new FoundationIllegalArgumentException("Template url path is invalid " + templatePath);
        }
        return templatePath;
    }

    private Map<String, Object> resolveModel(Widget widget, Map<String, Document> contentItems) throws ItemNotFoundException {

        Map<String, String> widgetModel = new HashMap<>();
        // Properties with a null localized value are skipped, and for a repeated key only the
        // first one met in iteration order is kept.
        for (ItemProperty property : widget.getPropertyDefinitions().values()) {
            String propertyValue = property.getLocalizedValue();
            if (propertyValue != null) {
                String paramKey = property.createKey();
                if (!widgetModel.containsKey(paramKey)) {
                    widgetModel.put(paramKey, propertyValue);
                }
            }
        }

        Map<String, Object> resolvedModel = new HashMap<>();

        // HashMap iteration order is unspecified, which matters for overlapping plain keys. If
        // "a"="x" is handled first, then "a.b" finds a String under "a" and is dropped. If "a.b"
        // is handled first, then "a" is ignored by putIfAbsent.
        for (Map.Entry<String, String> entry : widgetModel.entrySet()) {
            final String prefixedPropertyName = entry.getKey();
            final String propertyValue = entry.getValue();

            if (prefixedPropertyName.startsWith(CONTENT_PREFIX)) {
                resolveContentItem(resolvedModel, prefixedPropertyName, propertyValue, contentItems);
            } else if (prefixedPropertyName.startsWith(LINKS_PREFIX)) {
                resolveLinkItem(resolvedModel, prefixedPropertyName, propertyValue);
            } else {
                resolveProperty(resolvedModel, prefixedPropertyName, propertyValue);
            }
        }
        return resolvedModel;
    }

    /**
     * The raw UUID stays under the full prefixed key. The resolved Link goes under the name
     * without the prefix, so for LINKS_PREFIX + "home" the model gets both entries. If the link is
     * not found or access is denied, only the raw UUID entry remains and rendering carries on.
     */
    private void resolveLinkItem(Map<String, Object> pResolvedModel, String pPrefixedPropertyName, String pPropertyValue) {
        pResolvedModel.put(pPrefixedPropertyName, pPropertyValue);
        String propertyName = pPrefixedPropertyName.substring(LINKS_PREFIX.length());
        try {
            Link link = linkBusinessService.getItemByUuid(pPropertyValue, false);
            pResolvedModel.put(propertyName, link);
        } catch (ItemNotFoundException infe) {
            LOGGER.debug("Could not resolve Link {}", pPropertyValue);
        } catch (AccessDeniedException ade) {
            LOGGER.debug("User has no access to the link");
        }
    }

    /**
     * Unlike links, a blank value or an unmatched document adds no entry at all, so the template
     * sees the name as missing.
     */
    private void resolveContentItem(Map<String, Object> resolvedModel, String prefixedPropertyName, String propertyValue, Map<String, Document> contentItems) {
        String propertyName = prefixedPropertyName.substring(CONTENT_PREFIX.length());
        if (!StringUtils.hasText(propertyValue)) {
            return;
        }
        // The property value is parsed into a reference, and only its UUID is used as the key into
        // contentItems.
        ContentReference contentRef = ContentReference.create(propertyValue);

        Document document = contentItems.get(contentRef.getUuid());

        if (document == null) {
            LOGGER.warn(LogEvents.FAILED_TO_RETRIEVE_CONTENT_ITEM, propertyValue);
            return;
        }
        // The document is exposed as a map under the unprefixed name, so templates can reach its
        // fields with dotted Mustache names.
        resolvedModel.put(propertyName, document.getContentAsMap());
    }

    private void resolveProperty(Map<String, Object> resolvedModel, String propertyName, String propertyValue) {
        // For example "header.title.text" becomes three segments, and the value ends up at
        // model["header"]["title"]["text"].
        String[] nameParts = DOT.split(propertyName);
        addPartsToModel(resolvedModel, nameParts, 0, propertyValue);
    }

    /**
     * Walks down the segments recursively, creating a HashMap for each missing intermediate
     * segment. At the last segment it stores the value only if absent. If an intermediate segment
     * already holds a non-map value, neither branch runs and the value is silently dropped.
     */
    private void addPartsToModel(Map<String, Object> model, String[] parts, int index, String value) {
        if (index == parts.length - 1) {
            model.putIfAbsent(parts[index], value);
        } else {
            Object subModel = model.get(parts[index]);
            if (subModel instanceof Map) {
                addPartsToModel((Map<String, Object>) subModel, parts, index + 1, value);
            } else if (subModel == null) {
                Map<String, Object> newSubModel = new HashMap<>();
                model.put(parts[index], newSubModel);
                addPartsToModel(newSubModel, parts, index + 1, value);
            }
        }
    }
}
