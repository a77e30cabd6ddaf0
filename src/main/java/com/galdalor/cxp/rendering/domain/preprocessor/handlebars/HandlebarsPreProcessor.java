/*
 * Renders resource content as a Handlebars template through one shared engine instance. The
 * constructor gives the engine a concurrent template cache and registers every helper before the
 * singleton is published. preprocess turns the RenderContext into a Handlebars context, compiles
 * the content text inline and applies it. When rendering fails with an IOException or a
 * HandlebarsException, the error is turned into error content instead of being thrown.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.galdalor.cxp.rendering.domain.context.HandlebarsRenderContext;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.preprocessor.PreProcessor;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;
import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.HandlebarsError;
import com.github.jknack.handlebars.HandlebarsException;
import com.github.jknack.handlebars.Template;
import com.github.jknack.handlebars.cache.HighConcurrencyTemplateCache;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preprocessor implementation using Handlebars as the template rendering engine.
 */
public final class HandlebarsPreProcessor implements PreProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(HandlebarsPreProcessor.class);

    private final Handlebars handlebars = new Handlebars();

    /**
     * Created eagerly when the class loads, so the cache setup and helper registration run once
     * and all callers share the same engine.
     */
    private static final PreProcessor INSTANCE = new HandlebarsPreProcessor();

    /**
     * Private so that instance() is the only way to get a preprocessor and the helpers are
     * registered on only one engine.
     */
    private HandlebarsPreProcessor() {
        // use a concurrent template cache
        this.handlebars.with(new HighConcurrencyTemplateCache());
        registerHandlebarHelpers();
    }

    /**
     * Register handlebar helpers required during template rendering.
     */
    private void registerHandlebarHelpers() {
        // registerHelpers(Class) registers each public static method under its method name, so
        // renaming one of these methods changes the name templates must use.
        this.handlebars.registerHelpers(RangeHelper.class);
        this.handlebars.registerHelpers(DivideHelper.class);

        // Instance helpers are registered under an explicit name: here literal strings, below each
        // helper's own NAME constant.
        this.handlebars.registerHelper("equal", EqualHelper.INSTANCE);
        this.handlebars.registerHelper("and", AndHelper.INSTANCE);
        this.handlebars.registerHelper(NotHelper.NAME, NotHelper.INSTANCE);
        this.handlebars.registerHelper(OrHelper.NAME, OrHelper.INSTANCE);

        this.handlebars.registerHelpers(HasViewHintHelper.class);
        this.handlebars.registerHelpers(AllowEditHelper.class);
        this.handlebars.registerHelper("getConfig", ConfigHelper.INSTANCE);
        this.handlebars.registerHelpers(CurrentViewmodeHelper.class);
        this.handlebars.registerHelper(HasViewmodeHelper.NAME, HasViewmodeHelper.INSTANCE);
        // This exposes getViewHint to templates; it reads the same "viewHint" value that
        // hasViewHint uses.
        this.handlebars.registerHelpers(GetViewHintHelper.class);

        this.handlebars.registerHelpers(IntlGetHelper.class);
        this.handlebars.registerHelpers(FormatDateHelper.class);
        this.handlebars.registerHelpers(FormatTimeHelper.class);
        this.handlebars.registerHelpers(FormatNumberHelper.class);
        this.handlebars.registerHelpers(FormatMessageHelper.class);

        this.handlebars.registerHelper(SplitHelper.NAME, SplitHelper.INSTANCE);
        this.handlebars.registerHelpers(EachOptionHelper.class);
        this.handlebars.registerHelpers(HtmlSanitizationHelper.class);
    }

    /**
     * Obtain a default singleton instance of this class.
     *
     * @return A default instance that uses a handlebars rendering engine.
     */
    public static PreProcessor instance() {
        return INSTANCE;
    }

    @Override
    public Optional<ResourceContent> preprocess(final ResourceContent content, final RenderContext renderContext) {
        // A null content yields an empty Optional without rendering. Rendered output and the two
        // caught failure types all yield a present Optional.
        if (content == null) {
            return Optional.empty();
        }

        final Context context = new HandlebarsRenderContext(renderContext).build();
        return renderTemplate(content, context);
    }

    /**
     * Renders an hbs template.
     *
     * @param content the resource content to render
     * @param context the context that is available to the template during rendering.
     * @return optional resource content
     */
    private Optional<ResourceContent> renderTemplate(final ResourceContent content, final Context context) {
        try {
            // The template source is the content's string form, so the content must be complete
            // Handlebars markup.
            final Template handlebarsTemplate = handlebars.compileInline(content.toString());
            return Optional.of(new ResourceContent(handlebarsTemplate.apply(context)));

        } catch (final IOException e) {
            LOGGER.info("Could not render the template", e);

            // Callers get back error content that carries the exception text, not an exception.
            return Optional.of(content
                    .convertToError(String.format("Cannot apply template because: %s", e.toString())));

        } catch (final HandlebarsException e) {
            LOGGER.info("Could not render the template because of a handlebar error.", e);
            final HandlebarsError handlebarsError = e.getError();
            final String message = String.format("Handlebars error on line %d:%d, reason: %s",
                    handlebarsError.line, handlebarsError.column, handlebarsError.reason);

            return Optional.of(content.convertToError(message));
        }
    }

}
