/*
 * Shared jsoup parsing for renderers: HTML strings become Documents whose serialised output is not
 * pretty-printed or reindented.
 */
package com.galdalor.cxp.rendering.domain.render;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

abstract class BaseRenderer {

  Document parseHtml(String html) {
    Document document = Jsoup.parse(html);
    document.outputSettings(
        new Document.OutputSettings().prettyPrint(false)
    );

    return document;
  }

}
