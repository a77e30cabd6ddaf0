/*
 * Checks ContentReference parsing and equality, and that the domain model comes back intact from a
 * JAXB round trip and a Jackson round trip. The page fixture is ItemVisitorsTest's tree with a
 * locale, a tag and a localizable title added. assertPage checks the same fields after every trip,
 * including that children keep their concrete types. A Rights list that mixes ItemRight and Right,
 * and an ExportBundle holding all of these, take the JAXB trip too.
 */
package com.galdalor.portal.foundation.domain;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.SecurityProfile;
import com.galdalor.portal.foundation.domain.conceptual.Tag;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.ContentType;
import com.galdalor.portal.foundation.domain.model.Group;
import com.galdalor.portal.foundation.domain.model.Groups;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;
import com.galdalor.portal.foundation.security.Rights;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

class DomainModelTest {

    @Test
    void contentReferenceTakesTheUuidFromTheLastPart() {
        // The uuid is the last colon-separated part ("c1"), and the repository id is the part
        // before it.
        ContentReference ref = ContentReference.create("cs:contentRepository:c1");
        assertThat(ref.getUuid()).isEqualTo("c1");
        assertThat(ref.getRepositoryId()).isEqualTo("contentRepository");
        // Equality takes the repository id into account, not just the uuid.
        assertThat(ref).isEqualTo(ContentReference.create("cs:contentRepository:c1"))
                .isNotEqualTo(ContentReference.create("cs:other:c1"));
        // A value with no colon is taken whole as the uuid.
        assertThat(ContentReference.create("c1").getUuid()).isEqualTo("c1");
    }

    @Test
    void jaxbRoundTripKeepsChildrenPropertiesAndRights() throws Exception {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        // Every class that can appear is bound, including each kind of child. afterPropertiesSet
        // builds the JAXB context, and it must run before marshal when Spring does not manage the
        // marshaller.
        marshaller.setClassesToBeBound(Portal.class, Page.class, Container.class, Widget.class, ContentType.class,
                Link.class, ContentRepository.class, Group.class, Groups.class, ExportBundle.class, Rights.class);
        marshaller.afterPropertiesSet();

        Page page = (Page) roundTrip(marshaller, page());
        assertPage(page);

        // One ItemRight and one plain Right, to show that each comes back as its own class.
        Rights rights = new Rights(List.of(new ItemRight("portal", "home", "admins", SecurityProfile.ADMIN),
                new Right("users", SecurityProfile.CONSUMER)));
        Rights readRights = (Rights) roundTrip(marshaller, rights);
        assertThat(readRights).hasSize(2);
        assertThat(readRights.get(0)).isInstanceOf(ItemRight.class)
                .hasFieldOrPropertyWithValue("name", "home")
                .hasFieldOrPropertyWithValue("securityProfile", SecurityProfile.ADMIN);
        assertThat(readRights.get(1)).isExactlyInstanceOf(Right.class).hasFieldOrPropertyWithValue("sid", "users");

        // One bundle holds a portal, items of different kinds, rights and content repositories,
        // and each list is read back in order.
        ExportBundle bundle = new ExportBundle();
        bundle.setPortal(ItemVisitorsTest.item(new Portal(), "portal"));
        bundle.getItems().add(page());
        bundle.getItems().add(ItemVisitorsTest.item(new Link(), "homeLink"));
        bundle.getRights().addAll(rights);
        bundle.getContentRepositories().add(ItemVisitorsTest.item(new ContentRepository(), "repo"));
        ExportBundle readBundle = (ExportBundle) roundTrip(marshaller, bundle);
        assertThat(readBundle.getPortal().getName()).isEqualTo("portal");
        assertPage((Page) readBundle.getItems().get(0));
        assertThat(readBundle.getItems().get(1)).isInstanceOf(Link.class);
        assertThat(readBundle.getRights()).hasSize(2).first().isInstanceOf(ItemRight.class);
        assertThat(readBundle.getContentRepositories()).extracting(Item::getName).containsExactly("repo");
    }

    @Test
    void jacksonRoundTripKeepsTheKindsOfChildren() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Read as the base type Item, yet returned as a Page, so the JSON must carry each item's
        // kind.
        assertPage((Page) mapper.readValue(mapper.writeValueAsString(page()), Item.class));
    }

    private static Page page() {
        // The shared tree plus a locale, a tag and a title property; the title has no type and is
        // marked localizable.
        Page page = ItemVisitorsTest.page();
        page.setLocale(Locale.forLanguageTag("en-US"));
        page.getTags().add(new Tag("news", "section"));
        ItemProperty title = new ItemProperty("title", null, "Home");
        title.setLocalizable(true);
        page.getPropertyDefinitions().put("title", title);
        return page;
    }

    private static void assertPage(Page page) {
        assertThat(page.getLocale()).isEqualTo(Locale.forLanguageTag("en-US"));
        assertThat(page.getTags()).extracting(Tag::getName).containsExactly("news");
        // The title's value "Home" is read back through getLocalizedValue.
        assertThat(page.getPropertyDefinitions().get("title").getLocalizedValue()).isEqualTo("Home");
        assertThat(page.getPropertyDefinitions().get("title").isLocalizable()).isTrue();
        assertThat(page.getChildren()).extracting(Item::getName).containsExactly("area", "header");
        Container area = (Container) page.getChildren().get(0);
        assertThat(area.isManageableArea()).isTrue();
        // Banner, then inner, in the order they were added.
        assertThat(area.getChildren()).hasExactlyElementsOfTypes(Widget.class, Container.class);
        // Only the banner's image property holds a reference.
        assertThat(area.getChildren().get(0).allContentRefs())
                .containsExactly(ContentReference.create("cs:contentRepository:c1"));
    }

    private static Object roundTrip(Jaxb2Marshaller marshaller, Object object) {
        StringWriter xml = new StringWriter();
        // Marshals to a string and unmarshals it with the same marshaller; the caller casts the
        // result.
        marshaller.marshal(object, new StreamResult(xml));
        return marshaller.unmarshal(new StreamSource(new StringReader(xml.toString())));
    }
}
