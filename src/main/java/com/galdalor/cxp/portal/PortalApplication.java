package com.galdalor.cxp.portal;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * Starts the portal service with its settings from {@code portal.yml}. It scans the portal's own packages only: the
 * content services' packages define beans of the same names.
 */
@SpringBootApplication(scanBasePackages = {"com.galdalor.cxp.portal", "com.galdalor.cxp.foundation",
    "com.galdalor.portal.foundation", "com.galdalor.cxp.old.rendering"})
public class PortalApplication {

    public static void main(String[] args) {
        new SpringApplicationBuilder(PortalApplication.class).properties("spring.config.name=portal").run(args);
    }
}
