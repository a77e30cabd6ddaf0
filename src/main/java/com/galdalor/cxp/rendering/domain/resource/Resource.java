/*
 * Reads a start file as UTF-8 text from a URL when the path reports itself absolute, otherwise
 * through the given ResourceReader, and returns it as a ResourceContent that remembers the path.
 * Each read failure is logged and turned into a RenderingException whose HTML page holds a
 * console.log script naming the path. Equality and hash code depend only on the path.
 */
package com.galdalor.cxp.rendering.domain.resource;

import static java.lang.String.format;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;
import com.galdalor.portal.foundation.integration.resource.CanonicalPath;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.UrlResource;
import org.springframework.util.Assert;

/**
 * The value object Resource provides access to a locally or remotely hosted
 * Resource.
 * <p>
 * When the resource cannot be read, a RenderingException is thrown whose message
 * is an informing HTML page.
 */
public final class Resource {

  private static final Logger LOGGER = LoggerFactory.getLogger(Resource.class);

  /**
   * Required and fixed at construction; it picks the read strategy and is recorded as the
   * content's original path.
   */
  private final Path path;

  public Resource(final Path path) {
    Assert.notNull(path, "Path can not be null");
    this.path = path;
  }

  public ResourceContent fetch(final ResourceReader resourceReader)
      throws RenderingException {

    Assert.notNull(resourceReader, "Resource reader can not be null");

    final String startFileContent;

    LOGGER.info("fetching widget start file");

    // Absolute paths bypass the ResourceReader entirely; it is still required by the assertion
    // above.
    if (path.isAbsolute()) {
      startFileContent = fetchAbsoluteUrl();
    } else {
      startFileContent = fetchRelativeUrl(resourceReader);
    }

    return new ResourceContent(startFileContent, path.toString());
  }

  /**
   * Two nested try blocks separate the failures: the outer catch handles a path string that
   * UrlResource cannot turn into a URL, the inner one any IOException from opening or reading the
   * stream.
   */
  protected String fetchAbsoluteUrl() throws RenderingException {

    try {
      final UrlResource urlResource = new UrlResource(path.toString());
      // try-with-resources closes the stream on success and failure alike.
      try (InputStream inputStream = urlResource.getInputStream()) {
        return IOUtils.toString(inputStream, "UTF-8");
      } catch (final IOException e) {
        LOGGER.error(
            "Cannot get start file with absolute url {}. Resolve the reference to the start file",
            path.toString());
        // The stack trace is only logged at debug level; the error line carries just the path.
        LOGGER.debug("Could not find start file", e);
        final String errorMessage = format(
            "<html><body><script>console.log('Resource not found:%s');</script></body></html>",
            path.toString());
        throw new RenderingException(errorMessage);
      }
    } catch (final MalformedURLException e) {
      LOGGER.error(
          "Could not convert start file with absolute url '{}'. The start file must have a valid URL",
          path.toString());
      LOGGER.debug("Could not convert resource url", e);
      final String errorMessage = format(
          "<html><body><script>console.log('Could not convert resource url:%s');</script></body></html>",
          path.toString());
      throw new RenderingException(errorMessage);
    }
  }

  protected String fetchRelativeUrl(final ResourceReader resourceReader)
      throws RenderingException {
    Assert.notNull(resourceReader, "Resource reader is null");

    try {
      // Relative paths are wrapped in a CanonicalPath and resolved entirely by the reader.
      final CanonicalPath canonicalPath = new CanonicalPath(path.toString());
      return resourceReader.readAsString(canonicalPath);
    } catch (final IOException e) {
      // Passing the exception as the extra argument makes SLF4J log its stack trace at info level
      // with the path in the message.
      LOGGER.info("Error reading resource: {}", path.toString(), e);
      final String errorMessage = format(
          "<html><body><script>console.log('Error reading resource:%s');</script></body></html>",
          path.toString());
      throw new RenderingException(errorMessage);
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Resource resource = (Resource) o;
    return Objects.equals(path, resource.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path);
  }

}
