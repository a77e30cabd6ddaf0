package com.galdalor.portal.contentservices;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * The content services: content repositories stored as folders, imported and exported on the Provisioning
 * service's commands. Settings in contentservices.yml.
 */
@SpringBootApplication(scanBasePackages = {"com.galdalor.portal.contentservices", "com.galdalor.cxp.provisioning"})
public class ContentServicesApplication {

    public static final String CONFIG_NAME = "spring.config.name=contentservices";

    public static void main(String[] args) {
        new SpringApplicationBuilder(ContentServicesApplication.class).properties(CONFIG_NAME).run(args);
    }

    /**
     * Downloads package items from the Provisioning service and uploads exported ones.
     */
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        return restTemplateBuilder.build();
    }

    /**
     * Verifies the commands' auth tokens, signed with the secret shared with the Provisioning service.
     */
    @Bean
    public InternalJwtConsumer internalJwtConsumer(@Value("${contentservices.jwt.secret}") String secret) {
        return new InternalJwtConsumer(secret);
    }
}
