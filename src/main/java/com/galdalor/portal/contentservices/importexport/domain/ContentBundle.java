package com.galdalor.portal.contentservices.importexport.domain;

import java.io.File;

/**
 * An unpacked content package: the folder it was unpacked to and its model.
 */
public record ContentBundle(File directory, ContentItems contentItems) {
}
